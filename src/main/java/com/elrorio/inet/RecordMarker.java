package com.elrorio.inet;

/**
 * The control codes of the record structure of a text transfer: after the
 * escape byte 255, a code marks the end of a record (1), the end of the file
 * (2) or both (3); 255 again stands for the data byte 255.
 */
public final class RecordMarker {

    /**
     * Code 3 is these two codes joined, END_OF_RECORD | END_OF_FILE.
     */
    public static final int END_OF_RECORD = 1;
    public static final int END_OF_FILE = 2;

    private RecordMarker() {
    }

    /** @return <code>true</code> if the code ends a record */
    public static boolean isEndOfRecord(int code) {
        // Code 3 passes both checks: isEndOfRecord(3) and isEndOfFile(3) are both true.
        return code == END_OF_RECORD || code == (END_OF_RECORD | END_OF_FILE);
    }

    /** @return <code>true</code> if the code ends the file */
    public static boolean isEndOfFile(int code) {
        return code == END_OF_FILE || code == (END_OF_RECORD | END_OF_FILE);
    }
}
