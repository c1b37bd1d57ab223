package com.elrorio.inet;

/**
 * Protocol version 5: the requests of version 3 ({@link DescriptorV3}).
 */
public class DescriptorV5 extends DescriptorV3 {

    public int getId() {
        return 5;
    }
}
