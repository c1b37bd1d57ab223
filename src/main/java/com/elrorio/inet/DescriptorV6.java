package com.elrorio.inet;

/**
 * Protocol version 6: the requests of version 3 ({@link DescriptorV3}).
 */
public class DescriptorV6 extends DescriptorV3 {

    public int getId() {
        return 6;
    }
}
