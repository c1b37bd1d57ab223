package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A key pair of the keystore, the certificate chain of its public key and its creation date.
 */
public class KeyPairRecord {

    // shared state read by the control-flow checks
    public static boolean stopped;
    public static boolean loopGuard;

    private final KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setCertificates(certificates);
        this.creationDate = new Date();
    }

    public KeyPairRecord(KeyPair keyPair) {
        this(keyPair, new Certificate[0]);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    public Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);
        this.certificates = certificates;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * @return the creation date in seconds since the epoch, as the keystore files store it.
     */
    public long getTimeStamp() {
        return creationDate.getTime() / 1000;
    }

    public void setTimeStamp(long timeStamp) {
        creationDate = new Date(timeStamp * 1000);
    }
}
