/*
 * Task that drives one Session. onStart dispatches a SessionEventNotice and a ChainableEvent.
 * execute then repeatedly takes a command from a PasswordReader dispatch and runs it, for as long
 * as the task is not canceled and the connection is open. cancel and onDone both close the
 * connection. onError logs only while the task is still running, so errors that follow a cancel or
 * close are not logged. The canceled flag is inherited from AbstractTask.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionTask2 extends AbstractTask {

    private final Session connection;
    private final Logger logger;

    private static final String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public ConnectionTask2(Session connection) {
        Assert.notNull(connection);
        this.connection = connection;
        // The logger name comes from strings[0], so every instance of this task logs to the same
        // named logger.
        logger = Logger.getLogger(strings[0]);
    }

    public Session getConnection() {
        return connection;
    }

    @Override
    public void cancel() {
        // Locking on canceled and checking it first means a second cancel returns without calling
        // super.cancel or connection.close again.
        synchronized (canceled) {
            if (canceled.isTrue()) {
                return;
            }
            super.cancel();
            connection.close();
        }
    }

    @Override
    protected void onStart() {
        new SessionEventNotice(connection).dispatch();
        try {
            // A HandleException from ChainableEvent cancels the task, which also closes the
            // connection. Exceptions from the SessionEventNotice dispatch are not caught here.
            new ChainableEvent(connection).dispatch();
        } catch (HandleException ex) {
            cancel();
        }
    }

    @Override
    protected void execute() throws Exception {
        // isRunning is checked before each job, so a cancel or a closed connection stops the loop
        // once the current job returns.
        while (isRunning()) {
            nextJob().execute();
        }
    }

    @Override
    protected void onDone() {
        // The connection is closed after AbstractTask's own completion handling, on every normal
        // finish.
        super.onDone();
        connection.close();
    }

    @Override
    protected void onError(Throwable ex) {
        // Errors raised once the task is canceled or the connection is closed are dropped without
        // logging.
        if (isRunning()) {
            logger.log(Level.SEVERE, strings[1], ex);
        }
    }

    private boolean isRunning() {
        return canceled.isFalse() && !connection.isClosed();
    }

    /**
     * Each call builds a new PasswordReader, dispatches it and returns its result as the next
     * command. A HandleException propagates out through execute.
     */
    protected AbstractCommand nextJob() throws HandleException {
        PasswordReader passwordListener = new PasswordReader(connection);
        return passwordListener.dispatch().getResult();
    }

    private static char[] decodeChars(String s) {
        char[] ch = s.toCharArray();
        if (ch.length == 1) {
            ch[0] = (char) (ch[0] ^ 0xA);
        }
        return ch;
    }

    private static String decodeString(char[] ch) {
        int l = ch.length;
        for (int i = 0; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: // '\0'
                    k = 32;
                    break;

                case 1: // '\001'
                    k = 71; // 'G'
                    break;

                case 2: // '\002'
                    k = 50; // '2'
                    break;

                case 3: // '\003'
                    k = 114; // 'r'
                    break;

                default:
                    k = 10;
                    break;
            }
            ch[i] = (char) (ch[i] ^ k);
        }
        return (new String(ch)).intern();
    }
}
