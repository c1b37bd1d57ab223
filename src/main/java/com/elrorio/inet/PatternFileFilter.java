/*
 * Keeps only the FileInfo entries whose name matches a regular expression in full. The optional
 * FileInfoFilter is handed to the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PatternFileFilter
extends FileInfoFilter {
    private final Pattern pattern;

    public PatternFileFilter(String regex, FileInfoFilter fileInfoFilter) {
        super(fileInfoFilter);
        // The expression is compiled once, and an invalid expression throws PatternSyntaxException
        // here.
        this.pattern = Pattern.compile(regex);
    }

    public PatternFileFilter(String regex) {
        this(regex, null);
    }

    @Override
    protected FileInfo[] applyFilter(FileInfo[] infos) {
        ArrayList<FileInfo> matches = new ArrayList<FileInfo>();
        for (int i = 0; i < infos.length; ++i) {
            FileInfo fileInfo = infos[i];
            // matches() needs the whole name to match: "a.*" keeps "abc", but "b" does not. The
            // kept entries stay in their input order.
            if (this.pattern.matcher(fileInfo.getName()).matches()) {
                matches.add(fileInfo);
            }
        }
        return matches.toArray(new FileInfo[matches.size()]);
    }
}
