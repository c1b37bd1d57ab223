package com.elrorio.inet;

/**
 * Protocol version 6: the requests of version 4 ({@link DescriptorV4}).
 */
public class DescriptorV6 extends DescriptorV4 {

    /**
     * Only the number differs; every request comes from version 4.
     */
    public int getId() {
        return 6;
    }
}
