package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The encoded private part of a key pair file, as {@link AbstractKeyParser} hands it on.
 */
public final class KeyBlob {

    private final EncodedKeyPair record;

    /**
     * Package-private: only this package makes one.
     */
    KeyBlob(EncodedKeyPair record) {
        Assert.notNull(record);
        this.record = record;
    }

    public byte[] getKeyData() {
        // Returns what the record gives; nothing is copied here.
        return record.getPrivateKey();
    }
}
