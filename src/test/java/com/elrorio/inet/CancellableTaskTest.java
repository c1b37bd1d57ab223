/*
 * Tests CancellableTask over a stub data connection, with proxy Session and Transfer objects whose
 * every method returns null. A started task stays running while its connection is open. Calling
 * cancel ends it, marks it cancelled and closes the data connection. Closing the connection from
 * outside ends it without the cancelled mark.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.util.connection.Connection;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.*;

class CancellableTaskTest
{
    /** A data connection that only knows whether it was closed. */
    static class DataConnection implements Connection
    {
        /**
         * The flag is volatile, so a close made on the test thread is seen by any other thread
         * that polls isClosed.
         */
        volatile boolean closed;

        public InputStream getInputStream() { return InputStream.nullInputStream(); }
        public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
        public void setTimeout(int timeout) { }
        public String getLocalAddress() { return "127.0.0.1"; }
        public int getLocalPort() { return 20; }
        public String getRemoteAddress() { return "127.0.0.1"; }
        public int getRemotePort() { return 40000; }
        public boolean isClosed() { return closed; }
        public void close() { closed = true; }
    }

    private static <T> T proxy(Class<T> type)
    {
        // Every call on the proxy returns null, so a method with a primitive return type would
        // throw NullPointerException on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> null));
    }

    @Test
    void abortCancelsTheRunningTaskAndClosesItsDataConnection()
    {
        DataConnection connection = new DataConnection();
        // start returns the task itself, which lets construction and start chain in one
        // expression.
        CancellableTask task = new CancellableTask(proxy(Session.class), connection, proxy(Transfer.class)).start();
        assertFalse(task.isDone(), "a started data task holds its connection open");

        task.cancel();

        // waitUntilDone waits up to 5000 ms and returns whether the task finished, so a task that
        // does not stop fails the test instead of hanging it.
        assertTrue(task.waitUntilDone(5000L));
        assertTrue(task.isCanceled());
        assertTrue(task.isDataConnectionClosed());
    }

    @Test
    void closedDataConnectionEndsTheTaskWithoutCancel()
    {
        DataConnection connection = new DataConnection();
        CancellableTask task = new CancellableTask(proxy(Session.class), connection, proxy(Transfer.class)).start();

        // Closing the stub only flips its flag; the task is not told directly.
        connection.close();

        assertTrue(task.waitUntilDone(5000L));
        assertFalse(task.isCanceled());
        // This path is checked through isConnectionClosed, where the cancel test checks
        // isDataConnectionClosed.
        assertTrue(task.isConnectionClosed());
    }
}
