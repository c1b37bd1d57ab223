package com.elrorio.inet;

/**
 * What a protocol version of the file transfer client asks the server with: its path,
 * attribute and mode requests. {@link ProfileRegistry} finds them by version.
 */
public abstract class Descriptor {

    /** The protocol version. */
    public abstract int getId();

    /**
     * Each subclass returns the parts for its version; the version number comes from getId.
     */
    public abstract ReaderInfo getReaderInfo();

    public abstract FileInfoQuery getFileInfoQuery();

    public abstract ReplyCodeValidator getReplyCodeValidator();
}
