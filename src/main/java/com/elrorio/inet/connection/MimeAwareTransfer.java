package com.elrorio.inet.connection;

/**
 * The transfers of a {@link RemoteFileClient} in its secure setting (protocol version 4 and
 * later): binary, under a mode of their own.
 */
final class MimeAwareTransfer extends StreamTransfer {

    /**
     * The mode passed to AbstractTransfer for transfers in the secure setting.
     */
    private static final int SECURE_MODE = 2;

    MimeAwareTransfer(RemoteFileClient client) {
        super(client, SECURE_MODE);
    }
}
