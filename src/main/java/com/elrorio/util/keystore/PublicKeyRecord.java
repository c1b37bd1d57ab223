package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.util.Date;

/**
 * A public key of the keystore and its creation date.
 */
public class PublicKeyRecord {

    private final PublicKey key;
    private Date creationDate;

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);
        Assert.notNull(creationDate);
        this.key = key;
        this.creationDate = creationDate;
    }

    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKey getKey() {
        return key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * @return the creation date in seconds since the epoch, as the keystore files store it.
     */
    public long getTimeStamp() {
        // Drops the milliseconds: 1500 ms gives 1, which setTimeStamp turns back into 1000 ms.
        return creationDate.getTime() / 1000;
    }

    public void setTimeStamp(long timeStamp) {
        // Takes seconds since the epoch, as getTimeStamp returns them.
        creationDate = new Date(timeStamp * 1000);
    }
}
