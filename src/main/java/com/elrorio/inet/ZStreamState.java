package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The state of a zlib stream that {@link CompressingOutputStream} drives: the caller's input and
 * output windows and the totals, over the JDK's deflater or inflater. Flush modes and results
 * are zlib's; the end of the stream is reported when the caller finishes it.
 */
class ZStreamState {

    /**
     * Flush modes in zlib's numbering. deflate maps them to Deflater's modes.
     */
    static final int NO_FLUSH = 0;
    static final int SYNC_FLUSH = 2;
    static final int FULL_FLUSH = 3;
    static final int FINISH = 4;

    /**
     * Return codes. STREAM_END comes only when the caller asked for FINISH and the JDK stream
     * reports finished.
     */
    static final int OK = 0;
    static final int STREAM_END = 1;
    static final int STREAM_ERROR = -2;
    static final int DATA_ERROR = -3;

    byte[] input;
    int inputOffset;
    int inputAvailable;
    byte[] output;
    int outputOffset;
    int outputAvailable;
    long totalIn;
    long totalOut;
    String message;

    private Deflater deflater;
    private Inflater inflater;
    /**
     * The end of the slice last handed over, and the bytes-read total minus the offset at that
     * moment, so that offsets can be worked out from totals.
     */
    private int inputEnd;
    private long readBase;

    void initDeflate(int level) {
        deflater = new Deflater(level);
    }

    void initInflate() {
        inflater = new Inflater();
    }

    int deflate(int flush) {
        if (deflater == null) {
            return STREAM_ERROR;
        }
        // New input is given only once the last slice is used up, since setInput replaces any
        // bytes still unread.
        if (deflater.needsInput() && inputAvailable > 0) {
            deflater.setInput(input, inputOffset, inputAvailable);
            inputEnd = inputOffset + inputAvailable;
            // For example, 1000 bytes read and offset 10 give readBase 990. After 50 more bytes,
            // takeInput sets the offset to 60.
            readBase = deflater.getBytesRead() - inputOffset;
        }
        if (flush == FINISH) {
            deflater.finish();
        }
        // FINISH and any unknown value use NO_FLUSH here. finish() has already marked the end.
        int mode = flush == SYNC_FLUSH ? Deflater.SYNC_FLUSH : flush == FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.NO_FLUSH;
        int count = deflater.deflate(output, outputOffset, outputAvailable, mode);
        outputOffset += count;
        outputAvailable -= count;
        takeInput(deflater.getBytesRead());
        totalIn = deflater.getBytesRead();
        totalOut = deflater.getBytesWritten();
        return flush == FINISH && deflater.finished() ? STREAM_END : OK;
    }

    int inflate(int flush) {
        if (inflater == null) {
            return STREAM_ERROR;
        }
        // Same rule as deflate: input is handed over only after the previous slice is used up.
        if (inflater.needsInput() && inputAvailable > 0) {
            inflater.setInput(input, inputOffset, inputAvailable);
            inputEnd = inputOffset + inputAvailable;
            readBase = inflater.getBytesRead() - inputOffset;
        }
        try {
            // The flush mode does not affect inflating. It only decides whether STREAM_END is
            // returned.
            int count = inflater.inflate(output, outputOffset, outputAvailable);
            outputOffset += count;
            outputAvailable -= count;
        } catch (DataFormatException e) {
            // The JDK's message is kept for the caller. Neither window moves on this error.
            message = e.getMessage();
            return DATA_ERROR;
        }
        takeInput(inflater.getBytesRead());
        totalIn = inflater.getBytesRead();
        totalOut = inflater.getBytesWritten();
        return flush == FINISH && inflater.finished() ? STREAM_END : OK;
    }

    /**
     * Moves the input window past what the stream has read (its total since the input was set).
     */
    private void takeInput(long bytesRead) {
        // Skipped when no input is pending, so totals from earlier slices cannot move the offset.
        if (inputAvailable > 0) {
            inputOffset = (int) (bytesRead - readBase);
            inputAvailable = inputEnd - inputOffset;
        }
    }

    /**
     * end() releases the JDK stream's native memory. free() only drops references, so end must
     * come first.
     */
    void endDeflate() {
        if (deflater != null) {
            deflater.end();
        }
    }

    void endInflate() {
        if (inflater != null) {
            inflater.end();
        }
    }

    void free() {
        deflater = null;
        inflater = null;
        input = null;
        output = null;
    }
}
