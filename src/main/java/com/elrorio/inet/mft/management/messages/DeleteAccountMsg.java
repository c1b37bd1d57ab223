/*
 * Requests removal of one account, identified by a domain name and an account name, as a manager
 * message. createOutgoing takes a new id from a GetIdRequest fired on the session. The nested
 * Assembler writes the two names with BinaryData as encoded strings under a key held in a static
 * field. restore reads them back in the same order with the same key. accept hands the message to
 * a handler implementing the nested Handler interface.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg extends ManagerMsg {

    private final String domainName;

    private final String accountName;

    /**
     * A request is fired on the session before the message is built, and the id from its result is
     * used.
     */
    public static DeleteAccountMsg createOutgoing(Session session, String domainName, String accountName) {
        return new DeleteAccountMsg(session, new GetIdRequest(session).fire().getId(), domainName, accountName);
    }

    public DeleteAccountMsg(Session session, long id, String domainName, String accountName) {
        super(session, id);
        // Neither name may be null: both are checked with Assert.notNull before they are stored.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Interleaves the id and both names with table entries in this order: entry 3, id, entry
        // 1, domain name, entry 2, account name.
        return strings[3] + id + strings[1] + domainName + strings[2] + accountName;
    }

    @Override
    protected void accept(EventHandler h) {
        ((DeleteAccountMsg.Handler) h).handle(this);
    }

        /**
         * Filled once at class load by the block below. That block must stay after this
         * declaration, or the initializer would replace the filled array.
         */
        private static final String[] strings = new String[4]; 
               
        static { 
        		strings[0] = decodeString(toMaskedChars(""));
        		strings[1] = decodeString(toMaskedChars(""));
        		strings[2] = decodeString(toMaskedChars(""));
        		strings[3] = decodeString(toMaskedChars(""));
           } 
              
           /**
            * Only a one-character input gets the extra XOR. Any other length is passed to
            * decodeString unchanged.
            */
           private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray(); 

        	   if (ac.length == 1) { ac[0] ^= 0x58; } return ac; } 
        	   
           // XOR-decodes an obfuscated string constant with a repeating five-value key
           private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 32 : (i % 5 == 1 ? 97 : (i % 5 == 2 ? 108 : (i % 5 == 3 ? 20 : 88))))); } return new String(ac).intern(); }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        /**
         * Inside Assembler, the names toMaskedChars and decodeString resolve to the nested class's
         * own methods, which shadow the outer ones. So this key is built with the nested key
         * values, not the outer class's.
         */
        private static final String key = decodeString(toMaskedChars(""));

        public int getMessageType()
        {
            return 43;
        }

        public Class getMessageClass()
        {
            return DeleteAccountMsg.class;
        }

        public void store(ManagerMsg message, OutputStream to)
            throws IOException
        {
            DeleteAccountMsg msg = (DeleteAccountMsg)message;
            // The domain name goes first and the account name second. restore reads in that order
            // with the same key, so changing either the order or the key breaks reading data
            // already written.
            BinaryData.writeStringEncoded(msg.getDomainName(), key, to);
            BinaryData.writeStringEncoded(msg.getAccountName(), key, to);
        }

        public ManagerMsg restore(Session session, long id, InputStream from)
            throws IOException
        {
            String domainName = BinaryData.readString(from, key);
            String accountName = BinaryData.readString(from, key);
            return new DeleteAccountMsg(session, id, domainName, accountName);
        }

        private static char[] toMaskedChars(String s)
        {
        
        	char ac[] = s.toCharArray();
       
            // Separate from the outer class's method and uses its own XOR value for
            // single-character input.
            if (ac.length == 1) { ac[0] ^= 0x71; } return ac;
        }

        // XOR-decodes an obfuscated string constant with a repeating five-value key
        private static String decodeString(char ac[])
        {
            int count = ac.length;
            // Each char is XORed, in place, with one of five values chosen by i % 5. The result is
            // then interned.
            for(int i = 0; count > i; i++)
                ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 15 : i % 5 == 1 ? 126 : i % 5 == 2 ? 121 : i % 5 == 3 ? 65 : 113));

            return (new String(ac)).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountMsg msg);
    }
}
