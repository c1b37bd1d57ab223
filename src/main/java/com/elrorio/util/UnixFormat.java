/*
 * Builds one line in the style of "ls -l" from a FileInfo: a type letter, nine permission letters,
 * the inode, user, group and length in fixed-width columns, a modification date and the name.
 */
package com.elrorio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a {@link FileInfo} as a line of a Unix "ls -l" listing.
 */
public class UnixFormat {

    private static final long HALF_YEAR = 182L * 24 * 60 * 60 * 1000;

    public String format(FileInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append(info.getType() == FileInfo.DIRECTORY ? 'd' : '-');
        // Owner, group and others all show the same readable and writable flags, and the execute
        // place is always '-'.
        for (int i = 0; i < 3; i++) {
            sb.append(info.isReadable() ? 'r' : '-');
            sb.append(info.isWritable() ? 'w' : '-');
            sb.append('-');
        }
        // Locale.US keeps the digits ASCII; a null user or group prints as a blank eight-wide
        // column.
        sb.append(String.format(Locale.US, " %4d %-8s %-8s %8d ", info.getInode(),
                info.getUser() == null ? "" : info.getUser(),
                info.getGroup() == null ? "" : info.getGroup(),
                info.getLength()));
        long time = info.getModificationTime();
        // A time within 182 days either side of now shows the hour and minute, and any other time
        // shows the year instead.
        boolean recent = Math.abs(System.currentTimeMillis() - time) < HALF_YEAR;
        sb.append(new SimpleDateFormat(recent ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US).format(new Date(time)));
        sb.append(' ').append(info.getName());
        return sb.toString();
    }
}
