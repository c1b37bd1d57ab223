package com.elrorio.util.regex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the directories whose names match an expression; with no
 * expression, all directories.
 */
public class DirectoryRegexFilter implements FileFilter {

    /**
     * Fixed to PositiveRegex, so every directory is accepted whatever its name.
     */
    private final Regex regex = new PositiveRegex();

    public boolean accept(File file) {
        return file.isDirectory() && regex.matches(file.getName());
    }
}
