package com.elrorio.util;

/**
 * A text form of {@link FileInfo}.
 */
public interface FileInfoFormat {

    String format(FileInfo info);

    /**
     * Builds a FileInfo from text in this format.
     */
    FileInfo parse(String text);
}
