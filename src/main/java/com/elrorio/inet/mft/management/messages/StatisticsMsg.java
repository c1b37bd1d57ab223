package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {

    private final Statistics statistics;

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
        return messageText[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatisticsMsg$Handler)handler).handle(this);
    }

    private static final String[] messageText = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // string deobfuscation helpers
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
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
}
