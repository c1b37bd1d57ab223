package com.elrorio.inet;

/**
 * Protocol version 4: the requests of version 3 ({@link DescriptorV3}), but asking for and
 * changing attributes carry the attributes of version 4 ({@link AttributesParser},
 * {@link ApSessionFactory}).
 */
public class DescriptorV4 extends DescriptorV3 {

    /**
     * Only the file info query and reply code validator change; the reader info stays the version
     * 3 one.
     */
    public int getId() {
        return 4;
    }

    public FileInfoQuery getFileInfoQuery() {
        return new AttributesParser();
    }

    public ReplyCodeValidator getReplyCodeValidator() {
        return new ApSessionFactory();
    }
}
