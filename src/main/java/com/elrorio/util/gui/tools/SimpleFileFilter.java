package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files that end with one of the extensions (in any case).
 */
public class SimpleFileFilter extends FileFilter {

    private final String description;

    private final String[] extensions;

    public SimpleFileFilter(String description, String[] extensions) {
        Assert.notNull(extensions);
        this.description = description;
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = extensions[i].toLowerCase(Locale.ENGLISH);
        }
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            if (name.endsWith('.' + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
