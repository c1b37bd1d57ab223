/*
 * Asks the registered LogFileNameListener handlers for the file name of the log with a given index
 * in a domain. The index is checked in the constructor and cannot change afterwards. A handler
 * answers by calling setFileName, which also marks the request handled. fire runs the handlers and
 * requires the request to be handled, so once fire returns, getFileName holds a non-null name.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.AbstractLogRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class LogFileNameEvent extends AbstractLogRequest {

    /**
     * Validated to be at least 0: an index of 0 is allowed, and -1 fails the greaterOrEqual check
     * with indexMessage.
     */
    private final int index;
    private String fileName;

    public LogFileNameEvent(Domain domain, int index) {
        super(domain);
        // indexMessage is declared further down, but static fields are set when the class loads,
        // before any constructor runs, so the message is ready here.
        Assert.greaterOrEqual(index, 0L, indexMessage);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    private static final String indexMessage = decode(toChars(""));

    public String getFileName() {
        return fileName;
    }

    /**
     * Null is rejected, and storing a name also marks the request handled, which is what the check
     * in fire requires.
     */
    public void setFileName(String fileName) {
        Assert.notNull(fileName);
        this.fileName = fileName;
        setHandled();
    }

    /**
     * If no handler set a name or marked the request handled, assertHandled raises the
     * HandleException instead of returning.
     */
    public LogFileNameEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    // Implementing Event.accept(EventHandler)
    protected void accept(EventHandler handler) {
        ((LogFileNameListener)handler).onLogFileName(this);
    }

    /**
     * Only a one-character input has its character XORed before decode runs.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x7b; }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x11 : i % 5 == 1 ? 0x1d : i % 5 == 2 ? 0x79 : i % 5 == 3 ? 0x65 : 0x7b;
        }
        return new String(chars).intern();
    }
}
