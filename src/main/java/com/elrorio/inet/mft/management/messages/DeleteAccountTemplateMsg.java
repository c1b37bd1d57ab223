/*
 * Requests removal of one account template, identified by a domain name and a template name, as a
 * manager message. createOutgoing gets a new id by firing a GetIdRequest on the session. The
 * nested Assembler encodes the two names with BinaryData under a static key and reads them back in
 * the same order. accept dispatches to the nested Handler.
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

public class DeleteAccountTemplateMsg extends ManagerMsg {

    /**
     * Checked with Assert.notNull together with templateName, so neither name is ever null on a
     * constructed message.
     */
    private final String domainName;

    private final String templateName;

    /**
     * The request on the session is fired first, and the id from its result is given to the new
     * message.
     */
    public static DeleteAccountTemplateMsg createOutgoing(Session session, String domainName, String templateName) {
        return new DeleteAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, templateName);
    }

    public DeleteAccountTemplateMsg(Session session, long id, String domainName, String templateName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTemplateName() {
        return templateName;
    }

    @Override
    public String getName() {
        // This class uses table entry 3 as its name; the other three entries are used by
        // getParametersString.
        return strings[3];
    }

    @Override
    public String getParametersString() {
        // The order is entry 2, id, entry 1, domain name, entry 0, template name. The index order
        // differs from DeleteAccountMsg, so the entries don't line up across the two classes.
        return strings[2] + id + strings[1] + domainName + strings[0] + templateName;
    }

    /**
     * The cast needs a DeleteAccountTemplateMsg.Handler; any other handler throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler h) {
        ((DeleteAccountTemplateMsg.Handler) h).handle(this);
    }

    /**
     * Populated once at class load by the static block. The block must stay below this
     * declaration, because static initializers run in textual order.
     */
    private static final String[] strings = new String[4]; 

               static { 
               		strings[0] = decodeString(toMaskedChars("")); 
               		strings[1] = decodeString(toMaskedChars("")); 
                	strings[2] = decodeString(toMaskedChars("")); 
                	strings[3] = decodeString(toMaskedChars("")); 
                   } 
                              
             /**
              * Only a one-character input is changed. The array comes from toCharArray, so the
              * literal stays intact.
              */
             private static char[] toMaskedChars(String s) { char ac[] = s.toCharArray(); 
            
 							if (ac.length == 1) { ac[0] ^= 0x4a; } return ac; } 

             // XOR-decodes an obfuscated string constant with a repeating five-value key
             private static String decodeString(char ac[]) { int count = ac.length; for (int i = 0; count > i; i++) { ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 10 : (i % 5 == 1 ? 82 : (i % 5 == 2 ? 16 : (i % 5 == 3 ? 18 : 74))))); } return new String(ac).intern(); }

    public static class Assembler
        implements ManagerMsgAssembler
    {

        /**
         * Built with the nested Assembler's own toMaskedChars and decodeString, which shadow the
         * outer methods of the same names. The key therefore uses the nested values, not the outer
         * ones.
         */
        private static final String key = decodeString(toMaskedChars(""));

        public int getMessageType()
        {
            return 45;
        }

        public Class getMessageClass()
        {
            return DeleteAccountTemplateMsg.class;
        }

        public void store(ManagerMsg message, OutputStream to)
            throws IOException
        {
            DeleteAccountTemplateMsg msg = (DeleteAccountTemplateMsg)message;
            // This write order must match restore: domain name first, then template name, both
            // under the same key.
            BinaryData.writeStringEncoded(msg.getDomainName(), key, to);
            BinaryData.writeStringEncoded(msg.getTemplateName(), key, to);
        }

        public ManagerMsg restore(Session session, long id, InputStream from)
            throws IOException
        {
            // Reads the two strings in the order store wrote them. Reading with a different key or
            // order would give wrong names.
            String domainName = BinaryData.readString(from, key);
            String templateName = BinaryData.readString(from, key);
            return new DeleteAccountTemplateMsg(session, id, domainName, templateName);
        }

        private static char[] toMaskedChars(String s)
        {
            char ac[] = s.toCharArray();
            // Only a single-character array is XORed. Longer or empty input is returned as it
            // came.
            if(ac.length == 1)
                ac[0] ^= 9;
            return ac;
        }

        // XOR-decodes an obfuscated string constant with a repeating five-value key
        private static String decodeString(char ac[])
        {
            int count = ac.length;
            // XORs each char in place with one of five values picked by i % 5. The same position
            // always gets the same value, so the loop is deterministic for a given input.
            for(int i = 0; count > i; i++)
                ac[i] = (char)(ac[i] ^ (i % 5 == 0 ? 49 : i % 5 == 1 ? 114 : i % 5 == 2 ? 60 : i % 5 == 3 ? 5 : 9));

            return (new String(ac)).intern();
        }
    }

    public interface Handler extends EventHandler {
        void handle(DeleteAccountTemplateMsg msg);
    }
}
