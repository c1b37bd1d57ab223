package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files (not directories) whose names match an expression.
 */
public class FileRegexFilter implements FileFilter {

    private final Regex regex;

    public FileRegexFilter(Regex regex) {
        Assert.notNull(regex);
        this.regex = regex;
    }

    public boolean accept(File file) {
        // isFile is false for directories and for paths that do not exist, so both are refused.
        return file.isFile() && regex.matches(file.getName());
    }
}
