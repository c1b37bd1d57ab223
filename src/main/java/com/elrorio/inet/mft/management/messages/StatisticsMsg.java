/*
 * Carries a Statistics object as a manager message and turns it into a stream and back. There is
 * no createOutgoing here, so whoever builds the message supplies the id to the constructor. The
 * nested Assembler writes the statistics through XmlObjectAssembler, and restore reads them back
 * into a new message. accept hands the message to a handler that implements the nested Handler
 * interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticsMsg extends ManagerMsg {

    private final Statistics statistics;

    /**
     * The id comes straight from the caller. The statistics go through Assert.notNull, and
     * restored messages pass through here too.
     */
    public StatisticsMsg(Session session, long id, Statistics statistics) {
        super(session, id);
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    public String getName() {
        return messageText[1];
    }

    @Override
    public String getParametersString() {
        // For example, id 3 gives the first messageText entry followed by "3". The name is the
        // second entry.
        return messageText[0] + id;
    }

    /**
     * The handler must implement StatisticsMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatisticsMsg.Handler)handler).handle(this);
    }

    /**
     * This table is built once, during class initialisation.
     */
    private static final String[] messageText = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // The extra XOR with the constant applies only to a one-character input.
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // The key repeats every five characters by index modulo 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 18; break;
                case 1: key = 1; break;
                case 2: key = 8; break;
                case 3: key = 23; break;
                default: key = 15; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            // This type code is tied to StatisticsMsg through getMessageClass.
            return 81;
        }

        public Class getMessageClass() {
            return StatisticsMsg.class;
        }

        public void store(ManagerMsg m, OutputStream out) throws IOException {
            XmlObjectAssembler.store(((StatisticsMsg)m).getStatistics(), out);
        }

        public ManagerMsg restore(Session session, long msgId, InputStream in) throws IOException {
            // A stream that holds another object type fails here with ClassCastException.
            Statistics statistics = (Statistics)XmlObjectAssembler.restore(in);
            return new StatisticsMsg(session, msgId, statistics);
        }
    }

    public interface Handler extends EventHandler {
        void handle(StatisticsMsg msg);
    }
}
