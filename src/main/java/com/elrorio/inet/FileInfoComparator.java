/*
 * Orders FileInfo entries by name with String.compareTo, so the order is case-sensitive and
 * follows UTF-16 code units.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.Comparator;

/**
 * Orders file listing entries by name.
 */
public class FileInfoComparator implements Comparator
{
    public int compare(Object first, Object second)
    {
        return ((FileInfo) first).getName().compareTo(((FileInfo) second).getName());
    }
}
