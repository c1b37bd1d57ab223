package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A certificate of the keystore and its creation date.
 */
public class CertificateRecord {

    private final Certificate certificate;
    private Date creationDate;

    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);
        Assert.notNull(creationDate);
        this.certificate = certificate;
        this.creationDate = creationDate;
    }

    public CertificateRecord(Certificate certificate) {
        this(certificate, new Date());
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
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
