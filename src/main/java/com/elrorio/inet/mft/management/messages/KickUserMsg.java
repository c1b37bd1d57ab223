/*
 * Carries a domain name, an account name and a disable-account flag as a manager message that
 * accept hands to a KickUserMsg.Handler. createOutgoing gets a fresh id by firing a GetIdRequest
 * on the session and then builds the message. The public constructor takes an id from its caller,
 * as the Assembler does when restoring. The Assembler writes the two names as encoded strings
 * under one shared tag and the flag as a bit, then reads them back in the same order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.BooleanCodec;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg extends ManagerMsg {
    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    public static KickUserMsg createOutgoing(
            Session session, String domainName, String accountName, boolean disableAccount) {
        // The id is taken from the fired request's result, so that request has to complete before
        // the message can be built.
        long id = new GetIdRequest(session).fire().getId();
        return new KickUserMsg(session, id, domainName, accountName, disableAccount);
    }

    public KickUserMsg(Session session, long id, String domainName, String accountName, boolean disableAccount) {
        // Both names are passed to Assert.notNull; the flag is a primitive and needs no check.
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean getDisableAccount() {
        return disableAccount;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // Label 4 precedes the id, label 1 the domain, label 3 the account and label 2 the flag;
        // the indexes are not sequential, so editing the label array must keep this pairing.
        return new StringBuilder()
                .append(labels[4]).append(id)
                .append(labels[1]).append(domainName)
                .append(labels[3]).append(accountName)
                .append(labels[2]).append(disableAccount)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KickUserMsg.Handler)handler).handle(this);
    }

    /**
     * Five entries, indexed 0 to 4, used by getName and getParametersString.
     */
    private static final String[] labels = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))
    };

    /**
     * A one-character argument has its character XORed with 56; other lengths are returned
     * untouched.
     */
    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 56;
        }
        return buffer;
    }

    /**
     * The XOR key cycles 26, 8, 11, 37, 56 by index mod 5; for example, index 7 gives 7 mod 5 = 2
     * and so uses 11.
     */
    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 26; break;
            case 1 : magicChar = 8; break;
            case 2 : magicChar = 11; break;
            case 3 : magicChar = 37; break;
            default : magicChar = 56; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {
        /**
         * Inside Assembler, the unqualified toCharBuffer and xorDecode resolve to the Assembler's
         * own copies below, not to the outer ones, so the tag uses the keys 106 and 61, 125, 95,
         * 51, 106.
         */
        private static final String tag = xorDecode(toCharBuffer(""));

        public int getMessageType() {
            return 150;
        }

        public Class getMessageClass() {
            return KickUserMsg.class;
        }

        public void store(ManagerMsg message, OutputStream output) throws IOException {
            KickUserMsg kickUserMessage = (KickUserMsg)message;
            // Wire order is domain, account, then flag, and restore must read the fields in this
            // same order.
            BinaryData.writeStringEncoded(kickUserMessage.getDomainName(), tag, output);
            BinaryData.writeStringEncoded(kickUserMessage.getAccountName(), tag, output);
            BooleanCodec.writeBit(kickUserMessage.getDisableAccount(), output);
        }

        public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
            // The same tag passed to writeStringEncoded is given to readString for both names.
            String domainName = BinaryData.readString(input, tag);
            String accountName = BinaryData.readString(input, tag);
            boolean disableAccount = BooleanCodec.readBit(input);

            return new KickUserMsg(session, id, domainName, accountName, disableAccount);
        }

        /**
         * Assembler-local helper; a one-character argument is XORed with 106.
         */
        private static char[] toCharBuffer(String arg) {
            char[] buffer = arg.toCharArray();
            if (buffer.length == 1) {
                buffer[0] ^= 106;
            }
            return buffer;
        }

        /**
         * Assembler-local key cycle, chosen by index mod 5 and applied in place before interning.
         */
        private static String xorDecode(char[] buffer) {
            for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
                char magicChar;
                switch (i % 5) {
                case 0 : magicChar = 61; break;
                case 1 : magicChar = 125; break;
                case 2 : magicChar = 95; break;
                case 3 : magicChar = 51; break;
                default : magicChar = 106; break;
                }
                buffer[i] ^= magicChar;
            }
            return new String(buffer).intern();
        }
    }

    /**
     * Implemented by receivers; accept casts the handler to this type and calls handle.
     */
    public interface Handler extends EventHandler {
        void handle(KickUserMsg msg);
    }
}
