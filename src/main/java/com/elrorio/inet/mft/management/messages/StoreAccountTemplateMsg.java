/*
 * Carries one account template, together with the name of its domain, as a manager message between
 * sessions. createOutgoing gets a message id from the target session through GetIdRequest and then
 * constructs the message. The nested Assembler writes the domain name through BinaryData and then
 * the template through XmlObjectAssembler, and restore reads them back in the same order. accept
 * routes the message to a StoreAccountTemplateMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The account template store message */
public class StoreAccountTemplateMsg extends ManagerMsg {
   
   private final String domainName;
   private final AccountTemplate template;
   /**
    * Holds two display strings that are built when the class loads. Unlike the sibling messages,
    * getName reads index 0 here and getParametersString reads index 1.
    */
   private final static class Strings {
      
         private final static String[] strings;
         
         /**
          * Makes a mutable copy of the input. A single character is pre-XORed with 100 and then
          * XORed with 58 at index 0 in xorDecode.
          */
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length == 1)
               chars[0]^=(char)100;
            return chars;         
         }
         
         /**
          * XORs each char in place with one of five masks picked by index % 5. For example, index
          * 3 gets mask 117 and index 5 wraps back to mask 58. The decoded string is interned.
          */
         private static String xorDecode(char[] keyedChars) {
            for (int i=0, n=keyedChars.length; i<n; ++i) {
              int mask;
              switch (i%5) {
                 case 0: mask = 58; break;
                 case 1: mask = 13; break;
                 case 2: mask = 26; break;
                 case 3: mask = 117; break;
                 default: mask = 100; break;
              }               
              keyedChars[i]^=(char)mask;           
            }
            return new String(keyedChars).intern();         
         }
         
         static {
            strings = new String[]{xorDecode(toKeyedChars("")), xorDecode(toKeyedChars(""))};
         }
      
   }
   
   /**
    * Calls GetIdRequest.fire on the target to get the id before constructing, so every outgoing
    * template message carries an id issued by that session.
    */
   public static StoreAccountTemplateMsg createOutgoing(Session target, String domainName, AccountTemplate template) {
      return new StoreAccountTemplateMsg(target, new GetIdRequest(target).fire().getId(), domainName, template);
   }
   
   /**
    * Rejects null through Assert.notNull for both the domain name and the template. Restore and
    * createOutgoing both pass through this check.
    */
   public StoreAccountTemplateMsg(Session source, long id, String domainName, AccountTemplate template) {
      super(source, id);
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(template);
      this.template = template;
   }
   
   public String getDomainName() {
      return domainName;     
   }
   
   public AccountTemplate getTemplate() {
      return template;     
   }
   
   @Override
   public String getName() {
      return Strings.strings[0];
   }
   
   /**
    * Assumes the handler implements StoreAccountTemplateMsg.Handler; any other handler type fails
    * the cast with ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StoreAccountTemplateMsg.Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      // Builds the parameter text by appending the message id to string-table entry 1.
      return Strings.strings[1] + id;
   }

    /**
     * Serializer registered under type 44. It moves only the payload, while the id and source are
     * supplied to restore by its caller.
     */
    public static class Assembler implements ManagerMsgAssembler {
   
       /**
        * Shared label that BinaryData uses both when writing and when reading the domain name,
        * which keeps the two directions consistent.
        */
       private final static String domainLabel;
   
   
       private static char[] toKeyedChars(String keyedChars) {
          char[] chars = keyedChars.toCharArray();
          if (chars.length == 1)
             chars[0]^=(char)96;
          return chars;         
       }
   
       private static String xorDecode(char[] keyedChars) {
          for (int i=0, n=keyedChars.length; i<n; ++i) {
            int mask;
            switch (i%5) {
               case 0: mask = 12; break;
               case 1: mask = 20; break;
               case 2: mask = 101; break;
               case 3: mask = 97; break;
               default: mask = 96; break;
            }               
            keyedChars[i]^=(char)mask;           
          }
          return new String(keyedChars).intern();         
       }
   
       static {
          domainLabel = xorDecode(toKeyedChars(""));
       }
   
       public int getMessageType() {
          return 44;     
       }
   
       public Class getMessageClass() {
          return StoreAccountTemplateMsg.class;     
       }
   
       /**
        * Writes the domain name first and then the template as XML. restore depends on this order.
        */
       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          StoreAccountTemplateMsg templateMsg = (StoreAccountTemplateMsg) msg;
          BinaryData.writeStringEncoded(templateMsg.getDomainName(), domainLabel, out);
          XmlObjectAssembler.store(templateMsg.getTemplate(), out);     
       }
   
       /**
        * Reads the fields in the order store writes them. A stream object that is not an
        * AccountTemplate makes the cast throw ClassCastException.
        */
       public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
          String domainName = BinaryData.readString(in, domainLabel);
          AccountTemplate template = (AccountTemplate) XmlObjectAssembler.restore(in);
          return new StoreAccountTemplateMsg(source, id, domainName, template);     
       }   

    }

   /**
    * Callback interface that accept invokes for this message type.
    */
   public interface Handler extends EventHandler {
      void handle(StoreAccountTemplateMsg msg);
   }
}
