/*
 * Filename filter that accepts names starting with a fixed prefix and ending with a fixed suffix.
 * The directory argument is ignored.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilenameFilter;

class PrefixSuffixFilter implements FilenameFilter {

    private final String prefix;

    private final String suffix;

    public PrefixSuffixFilter(String prefix, String suffix) {
        Assert.notNull(prefix);
        this.prefix = prefix;

        Assert.notNull(suffix);
        this.suffix = suffix;
    }

    public boolean accept(File file, String name) {
        // Both tests are case-sensitive, and the prefix and suffix may overlap. For example, with
        // prefix "ab" and suffix "bc", the name "abc" passes.
        return (name.startsWith(prefix) && name.endsWith(suffix));
    }

}
