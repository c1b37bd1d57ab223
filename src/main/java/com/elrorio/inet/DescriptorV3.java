package com.elrorio.inet;

/**
 * Protocol version 3: errors come as status messages with a text ({@link LocalizedMessage}).
 */
public class DescriptorV3 extends Descriptor {

    /**
     * The number ProfileRegistry looks this descriptor up by.
     */
    public int getId() {
        return 3;
    }

    /**
     * Each call returns a new instance; none is cached.
     */
    public ReaderInfo getReaderInfo() {
        return new ErrorResponseFactory();
    }

    public FileInfoQuery getFileInfoQuery() {
        return new ExceptionMapper();
    }

    public ReplyCodeValidator getReplyCodeValidator() {
        return new ReplyCodeValidator();
    }
}
