package com.elrorio.inet;

import com.elrorio.inet.file.FileType;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the type byte of a file's attributes ({@link DirectoryListing}).
 */
public final class FileTypeCodec {

    /**
     * Static methods only.
     */
    private FileTypeCodec() {
    }

    /**
     * Reads a type; a code that names no type is read as {@link FileType#UNKNOWN}.
     * @param in the stream
     * @return the type
     * @throws IOException on a read error or at the end of the stream
     */
    public static FileType read(InputStream in) throws IOException {
        // -1 is the end of the stream and becomes EOFException rather than a type.
        int code = in.read();
        if (code < 0) {
            throw new EOFException();
        }
        FileType[] types = FileType.values();
        // Codes start at 1: code 1 is the first constant of FileType, and 0 or a code past the
        // last constant reads as UNKNOWN.
        return code >= 1 && code <= types.length ? types[code - 1] : FileType.UNKNOWN;
    }

    /**
     * Writes a type; attributes that were given none (a change of attributes) are written as
     * {@link FileType#UNKNOWN}.
     * @param type the type, or null
     * @param out the stream
     * @throws IOException on a write error
     */
    public static void write(FileType type, OutputStream out) throws IOException {
        // The code is ordinal plus 1, so the order of FileType's constants is the wire format;
        // reordering them changes every code.
        out.write((type != null ? type : FileType.UNKNOWN).ordinal() + 1);
    }
}
