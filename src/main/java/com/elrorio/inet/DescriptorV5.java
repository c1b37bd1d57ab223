package com.elrorio.inet;

/**
 * Protocol version 5: the requests of version 4 ({@link DescriptorV4}).
 */
public class DescriptorV5 extends DescriptorV4 {

    /**
     * Only the number differs; every request comes from version 4.
     */
    public int getId() {
        return 5;
    }
}
