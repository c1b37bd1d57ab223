/*
 * Carries a domain name and a Report to a session peer as one manager message, and converts it to
 * and from a byte stream. A sender builds it with createOutgoing, which first gets a fresh id
 * through the session. A receiver gets an equal message back from Assembler.restore, given the id
 * read elsewhere. accept passes the message to a StoreReportMsg.Handler. The two display strings
 * and the assembler's string key are each built once in static initializers and are only read
 * afterwards.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg
extends ManagerMsg {
    /**
     * Checked for null in the constructor and never reassigned, so getDomainName never returns
     * null.
     */
    private final String domainName;
    private final Report report;
    /**
     * Holds exactly two interned strings, set once by the static block; getName reads index 1 and
     * getParametersString reads index 0.
     */
    private static final String[] strings;

    /**
     * Takes the id from the result of a GetIdRequest fired on the session, so one request is made
     * before the message object exists; the constructor then checks the arguments.
     */
    public static StoreReportMsg createOutgoing(Session session, String domainName, Report report) {
        long id = new GetIdRequest(session).fire().getId();
        return new StoreReportMsg(session, id, domainName, report);
    }

    /**
     * Used directly when the id is already known, as in Assembler.restore; both references pass
     * Assert.notNull before they are stored.
     */
    public StoreReportMsg(Session session, long id, String domainName, Report report) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(report);
        this.report = report;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public Report getReport() {
        return this.report;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Appends the id held by ManagerMsg to the first string; for example, an id of 42 gives
        // that string followed by "42".
        return strings[0] + this.id;
    }

    /**
     * The cast requires the handler to implement StoreReportMsg.Handler; any other EventHandler
     * throws ClassCastException here.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((StoreReportMsg.Handler)eventHandler).handle(this);
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        char ch;
        int key;
        // decoded is the caller's array, not a copy, so the input is overwritten in place.
        char[] decoded = chars;
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            ch = decoded[i];
            // The key depends only on i % 5; for example, index 7 gives 7 % 5 = 2 and key 14, the
            // same key as index 2.
            switch (i % 5) {
                case 0: {
                    key = 80;
                    break;
                }
                case 1: {
                    key = 37;
                    break;
                }
                case 2: {
                    key = 14;
                    break;
                }
                case 3: {
                    key = 17;
                    break;
                }
                default: {
                    key = 29;
                }
            }
            decoded[i] = (char)(ch ^ key);
            length = length;
        }
        return new String(decoded).intern();
    }

    /**
     * Input longer than one character is returned unchanged. A single character is XORed with 29,
     * the position-4 key; decodeString then XORs position 0 with 80, so such a character gets
     * both.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 29);
        }
        return chars;
    }

    static {
        // Runs once at class initialization, so strings is filled before getName or
        // getParametersString can read it.
        char[] firstChars = StoreReportMsg.decodeChars("");
        char[] secondChars = StoreReportMsg.decodeChars("");
        strings = new String[]{StoreReportMsg.decodeString(firstChars), StoreReportMsg.decodeString(secondChars)};
    }

    public static class Assembler
    implements ManagerMsgAssembler {
        private static final String domainNameKey;

        public int getMessageType() {
            return 102;
        }

        public Class getMessageClass() {
            return StoreReportMsg.class;
        }

        /**
         * Writes the domain name first and then the report as an XML object; restore reads them in
         * this same order, so the two methods must change together.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            StoreReportMsg storeReportMsg = (StoreReportMsg)managerMsg;
            // domainNameKey is passed here and to readString in restore, so writing and reading
            // use the same value.
            BinaryData.writeStringEncoded(storeReportMsg.getDomainName(), domainNameKey, outputStream);
            XmlObjectAssembler.store(storeReportMsg.getReport(), outputStream);
        }

        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domainName = BinaryData.readString(inputStream, domainNameKey);
            // The restored object is cast to Report, so a stream holding another XML object type
            // fails here; the constructor then checks both values again.
            Report report = (Report)XmlObjectAssembler.restore(inputStream);
            return new StoreReportMsg(session, id, domainName, report);
        }

        // XORs each character with a key that repeats every five positions.
        private static String decodeString(char[] chars) {
            char ch;
            int key;
            char[] decoded = chars;
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                ch = decoded[i];
                switch (i % 5) {
                    case 0: {
                        key = 79;
                        break;
                    }
                    case 1: {
                        key = 44;
                        break;
                    }
                    case 2: {
                        key = 1;
                        break;
                    }
                    case 3: {
                        key = 41;
                        break;
                    }
                    default: {
                        key = 22;
                    }
                }
                decoded[i] = (char)(ch ^ key);
                length = length;
            }
            return new String(decoded).intern();
        }

        private static char[] decodeChars(String string) {
            char[] chars = string.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 22);
            }
            return chars;
        }

        static {
            // Fills domainNameKey once; the Assembler's helpers use their own five keys and
            // single-character value 22, separate from the outer class's.
            char[] keyChars = StoreReportMsg.Assembler.decodeChars("");
            domainNameKey = StoreReportMsg.Assembler.decodeString(keyChars);
        }
    }

    /**
     * accept calls handle with the message itself, so an implementor receives each StoreReportMsg
     * it is dispatched.
     */
    public interface Handler extends EventHandler {
        void handle(StoreReportMsg msg);
    }
}
