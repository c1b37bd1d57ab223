/*
 * Passes every write, flush and close to a wrapped stream and tells an OutputStreamListener about
 * the data. Creating the stream calls start, each write reports its byte count after the wrapped
 * write returns, and close reports done after the wrapped stream has closed.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} that notifies an {@link OutputStreamListener} of operations performed through its public
 * interface.
 * 
 */

public class MonitoredOutputStream extends OutputStream {

    private OutputStream out;
    private OutputStreamListener listener;

    
    public MonitoredOutputStream(OutputStream out, OutputStreamListener listener) {
        Assert.notNull(out);
        Assert.notNull(listener);

        this.out = out;
        this.listener = listener;

        // Tracking starts as soon as the stream exists, before any byte is written.
        this.listener.start();
    }


    @Override
    public void write(int b) throws IOException {
        // The count is reported only after the write returns; if it throws IOException, the
        // listener is not told.
        out.write(b);
        fireBytesRead(1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
        fireBytesRead(b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // Reports len rather than the array length, since only that slice is written.
        fireBytesRead(len);
    }

    @Override
    public void flush() throws IOException {
        // A flush writes no new bytes, so the listener is not told.
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // If closing the wrapped stream throws, done is not called.
        out.close();
        listener.done();
    }

    private void fireBytesRead(int bytesRead) {
        listener.bytesRead(bytesRead);
    }

    public static boolean monitoring;
}
