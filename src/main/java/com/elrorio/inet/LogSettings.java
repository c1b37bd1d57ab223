/*
 * A mutable settings holder. Level, OFF by default, and stream, System.out by default, feed
 * createLogger. Prefix, start and end markers and suffix feed createOptions. It also carries
 * verbose and trace flags, a synchronized entries map, an AlgorithmRegistry and a HostKeyVerifier
 * that defaults to DefaultHostKeyListener. Setters for level, stream, handler and listener go
 * through Assert.notNull, while the string setters accept any value, null included.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkeys.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LogSettings {

    private Logger.Level level = Logger.Level.OFF;

    private PrintStream stream = System.out;
    
    private boolean verbose = false;

    private boolean trace = false;

    private String prefix = "";
    
    /**
     * Although labels is declared further down, it is static and so filled at class load, before
     * this instance initializer reads labels[1] and labels[0].
     */
    private String startMarker = labels[1];
    
    private String endMarker = labels[0];

    private String suffix = "";

    /**
     * Wrapped with Collections.synchronizedMap so that single map operations are synchronized;
     * this class itself only reads it, in getEntries.
     */
    private final Map entries = Collections.synchronizedMap(new HashMap());

    private AlgorithmRegistry handler = new AlgorithmRegistry();

    private HostKeyVerifier listener = new DefaultHostKeyListener();

    private static final String[] labels = {
        decodeString(toCharsXor("")),
        decodeString(toCharsXor("")),
    };

    public Logger.Level getLevel() {
        
        return level;
    }

    public void setLevel(Logger.Level level) {

        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        
        return stream;
    }

    public void setStream(PrintStream stream) {

        Assert.notNull(stream);
        this.stream = stream;
    }

    /**
     * A new ProtocolLogger is built on each call from the current level and stream. A later
     * setLevel or setStream call does not change the arguments that earlier loggers received.
     */
    public ProtocolLogger createLogger() {

        return new ProtocolLogger(level, stream);
    }

    public boolean isVerbose() {
        
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        
        this.verbose = verbose;
    }

    public boolean isTrace() {
        
        return trace;
    }

    public void setTrace(boolean trace) {
        
        this.trace = trace;
    }

    public String getPrefix() {
        
        return prefix;
    }

    public void setPrefix(String prefix) {
        
        this.prefix = prefix;
    }

    public String getStartMarker() {
        
        return startMarker;
    }

    public void setStartMarker(String startMarker) {
        
        this.startMarker = startMarker;
    }

    public String getEndMarker() {
        
        return endMarker;
    }

    public void setEndMarker(String endMarker) {
        
        this.endMarker = endMarker;
    }

    public String getSuffix() {
        
        return suffix;
    }

    public void setSuffix(String suffix) {
        
        this.suffix = suffix;
    }

    /**
     * As with createLogger, each call takes a snapshot of the four current string values into a
     * new MessageHeader.
     */
    public MessageHeader createOptions() {

        return new MessageHeader(prefix, startMarker, endMarker, suffix);
    }

    public Map getEntries() {
        
        // Returns a fresh HashMap copy, so changes made by the caller never reach the internal
        // map.
        return new HashMap(entries);
    }

    public AlgorithmRegistry getHandler() {

        return handler;
    }

    public void setHandler(AlgorithmRegistry handler) {

        Assert.notNull(handler);
        this.handler = handler;
    }

    public HostKeyVerifier getListener() {

        return listener;
    }

    public void setListener(HostKeyVerifier listener) {

        Assert.notNull(listener);
        this.listener = listener;
    }

    /*
     * PRIVATE
     */

    private static char[] toCharsXor(String string) {

        char[] chars = string.toCharArray();
        // Only a one-character input is flipped with 0x3C; any other length passes through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3C;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        // XORs each char with one of five values by index mod 5. For example, index 1 uses 17 and
        // index 5 wraps to 97.
        for (int i = 0, length = chars.length; length > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 97;
                case 1 -> 17;
                case 2 -> 91;
                case 3 -> 24;
                default -> 60;
            };
        }
        return new String(chars).intern();
    }
}
