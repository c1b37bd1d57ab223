package com.elrorio.inet;

import java.io.IOException;

/**
 * A key pair file parser ({@link AbstractKeyFileParser}: markers, headers, the encoded parts) whose
 * subclasses build the key pair from the file's encoded private part.
 */
public abstract class AbstractKeyParser extends AbstractKeyFileParser {

    public static boolean toggle;

    protected abstract String getKeyName();

    protected abstract KeyPairSpec parseKeyPair(KeyBlob blob) throws IOException;

    /**
     * The format name the base parser reports is the subclass's key name.
     */
    @Override
    protected String getFormatName() {
        return getKeyName();
    }

    /**
     * The decoded record is wrapped in a KeyBlob before the subclass parses it.
     */
    @Override
    protected KeyPairSpec createKeyMaterial(EncodedKeyPair record) throws IOException {
        return parseKeyPair(new KeyBlob(record));
    }
}
