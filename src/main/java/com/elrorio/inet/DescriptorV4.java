package com.elrorio.inet;

/**
 * Protocol version 4: the requests of version 3 ({@link DescriptorV3}), but a change of
 * permissions carries the attributes of version 4 ({@link ApSessionFactory}).
 */
public class DescriptorV4 extends DescriptorV3 {

    public int getId() {
        return 4;
    }

    public ReplyCodeValidator getReplyCodeValidator() {
        return new ApSessionFactory();
    }
}
