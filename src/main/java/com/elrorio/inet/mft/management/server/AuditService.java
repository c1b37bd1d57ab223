/*
 * Keeps one audit log file for each domain name inside a single directory and serves it through
 * domain events. The constructor creates the directory if needed and loads log files that
 * PrefixSuffixFileFilter accepts. Only then does it bind to ServiceMessageEvent, so the map is
 * filled before any handler runs. Each domain message binds the read and remove handlers, plus the
 * entry appender when per-context logs are on. The three handlers share the name-to-LogFile map
 * and are synchronized on this instance to guard it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.ExceptionListener;
import com.elrorio.inet.mft.audit.logging.ExceptionRequest;
import com.elrorio.inet.mft.audit.logging.LogEntryEvent;
import com.elrorio.inet.mft.audit.logging.LogEntryListener;
import com.elrorio.inet.mft.audit.logging.LogEventHandler;
import com.elrorio.inet.mft.audit.logging.LogRequestEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditService implements ServiceEventHandler4, LogEntryListener, LogEventHandler, ExceptionListener {

    public static boolean breakFlag;

    public static final String APPEND_PREFIX;
    public static final String APPEND_SUFFIX;
    private final File directory;
    private final boolean perContextLogs;
    /**
     * Maps a domain name to its open LogFile. Keys come from Domain.getName() or from loaded file
     * names with the prefix and suffix cut off.
     */
    private final Map logs;
    private final Logger logger;
    public static boolean trace;
    private static final String[] messages;

    static {
        String[] strings = new String[6];
        APPEND_PREFIX = decodeString(toXorChars(""));
        APPEND_SUFFIX = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        messages = strings;
    }

    public AuditService(CommonEventContext context, String dir, boolean perContext) {
        boolean trace = AuditService.trace;
        this.directory = new File(dir);
        // The path must be an existing directory or not exist yet; a regular file at that path
        // fails the assertion.
        Assert.isTrue(this.directory.isDirectory() || !this.directory.exists(), messages[2]);
        if (!this.directory.exists()) {
            // The directory must exist before loadExistingLogs lists it.
            Assert.isTrue(this.directory.mkdirs(), messages[4]);
        }

        this.perContextLogs = perContext;
        this.logs = new HashMap();
        this.logger = Logger.getLogger(messages[3]);
        this.loadExistingLogs();
        this.logger.log(Level.INFO, messages[5]);
        // Binding after loading keeps domain messages from reaching a half-filled map.
        context.bind(ServiceMessageEvent.class, this);
        if (Event.controlFlag != 0) {
            AuditService.trace = !trace;
        }
    }

    public void handle(ServiceMessageEvent event) {
        Domain domain = event.getMessage();
        // Without per-context logs, entry events for this domain are not bound here, so no new log
        // file is created for it.
        if (this.perContextLogs) {
            domain.bind(LogEntryEvent.class, this);
        }

        domain.bind(LogRequestEvent.class, this);
        domain.bind(ExceptionRequest.class, this);
    }

    /**
     * Creates the log file lazily on a domain's first entry, named prefix + name + suffix in the
     * directory. Any failure is logged as a warning and leaves the event unhandled. If creation
     * fails, nothing is put in the map, so the next entry tries again.
     */
    synchronized public void appendEntry(LogEntryEvent event) {
        String name = ((Domain) event.getContext()).getName();
        LogFile logFile = (LogFile) this.logs.get(name);
        try {
            if (logFile == null) {
                logFile = new LogFile(new File(this.directory, APPEND_PREFIX + name + APPEND_SUFFIX));
                this.logs.put(name, logFile);
            }

            logFile.append(event.getEntry());
            event.setHandled();
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, messages[1], e);
        }
    }

    /**
     * A domain with no log leaves the event untouched. Otherwise its entries are handed to the
     * event and the log file is then cleared.
     */
    synchronized public void readEntries(LogRequestEvent event) {
        Domain domain = (Domain) event.getContext();
        LogFile logFile = (LogFile) this.logs.get(domain.getName());
        if (logFile != null) {
            event.setHandler(logFile.getEntries());
            logFile.clear();
        }
    }

    /**
     * Takes the log out of the map before closing it, so it stays removed even if close fails. An
     * unknown domain still counts as handled. A close failure goes back on the event instead of
     * being thrown.
     */
    synchronized public void removeLog(ExceptionRequest event) {
        Domain domain = (Domain) event.getContext();
        LogFile logFile = (LogFile) this.logs.remove(domain.getName());
        if (logFile == null) {
            event.setHandled();
        } else {
            try {
                logFile.close();
                event.setHandled();
            } catch (Exception e) {
                event.setException(e);
            }
        }
    }

    private void loadExistingLogs() {
        boolean trace = AuditService.trace;
        String[] fileNames = this.directory.list(new PrefixSuffixFileFilter());
        int index = 0;
        while (index < fileNames.length) {
            String fileName = fileNames[index];
            // Recovers the domain name by cutting the prefix and suffix lengths off the file name.
            // With a 2-character prefix and a 4-character suffix, a 10-character file name keeps
            // characters 2 to 5.
            this.loadLog(fileName.substring(APPEND_PREFIX.length(), fileName.length() - APPEND_SUFFIX.length()), fileName);
            index++;
            if (trace) {
                break;
            }
        }
    }

    /**
     * A file that fails to open is logged as a warning and skipped, so it does not abort the
     * constructor.
     */
    private void loadLog(String context, String fileName) {
        try {
            this.logs.put(context, new LogFile(new File(this.directory, fileName)));
        } catch (Throwable e) {
            this.logger.log(Level.WARNING, messages[0], e);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character value is XORed with 0x46 here and again by decodeString with its index-0
        // key of 3, so its total key is 0x46 ^ 3 = 0x45.
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key follows the index mod 5; for example, index 7 gives 7 % 5 = 2 and key 72,
            // the same key as index 1.
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
