package com.elrorio.inet;

/**
 * Protocol version 4: the requests of version 3 ({@link DescriptorV3}).
 */
public class DescriptorV4 extends DescriptorV3 {

    public int getId() {
        return 4;
    }
}
