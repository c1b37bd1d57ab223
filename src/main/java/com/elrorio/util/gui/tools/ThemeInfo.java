package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.io.Serializable;

/**
 * A theme of the look and feel: its name and the class that implements it.
 */
public class ThemeInfo implements Serializable {

    private final String name;

    private final String className;

    public ThemeInfo(String name, String className) {
        Assert.notNull(name);
        Assert.notNull(className);
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ThemeInfo && className.equals(((ThemeInfo) other).className);
    }

    @Override
    public int hashCode() {
        return className.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
