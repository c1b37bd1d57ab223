/*
 * Carries one account, together with the name of the domain it belongs to, as a manager message
 * between sessions. createOutgoing obtains a fresh message id from the target session and builds
 * the message. The nested Assembler writes the domain name and then the account to a stream, and
 * reads them back in that same order to rebuild the message. On receipt, accept hands the message
 * to a StoreAccountMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The account store message */
public class StoreAccountMsg extends ManagerMsg {
   
   /**
    * Both fields are final and set only in the constructor, so a message never changes after it is
    * built.
    */
   private final String domainName;
   private final Account account;
   /**
    * Holds the message's two display strings, which are built once when the class is first loaded.
    * getParametersString uses index 0 and getName uses index 1.
    */
   private final static class Strings {
      
         private final static String[] strings;
         
         /**
          * Copies the input into a fresh char array. A one-character input is first XORed with
          * 123, and xorDecode then XORs it again with 37 at index 0.
          */
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length == 1)
               chars[0]^=(char)123;
            return chars;         
         }
         
         /**
          * Changes the array in place, XORing each char with a mask chosen by its index modulo 5.
          * For example, index 7 gives 7 % 5 = 2, so the mask is 6. The result is interned, so
          * equal strings share one instance.
          */
         private static String xorDecode(char[] keyedChars) {
            for (int i=0, n=keyedChars.length; i<n; ++i) {
              int mask;
              switch (i%5) {
                 case 0: mask = 37; break;
                 case 1: mask = 43; break;
                 case 2: mask = 6; break;
                 case 3: mask = 19; break;
                 default: mask = 123; break;
              }               
              keyedChars[i]^=mask;           
            }
            return new String(keyedChars).intern();         
         }
         
         static {
            strings = new String[]{xorDecode(toKeyedChars("")), xorDecode(toKeyedChars(""))};
         }
      
   }
   
   /**
    * Fires a blocking GetIdRequest against the target session so that the new message gets an id
    * from that session before it is built.
    */
   public static StoreAccountMsg createOutgoing(Session target, String domainName, Account account) {
      return new StoreAccountMsg(target, new GetIdRequest(target).fire().getId(), domainName, account);
   }
   
   /**
    * The incoming path (Assembler.restore) and createOutgoing both construct through here. Each
    * argument goes through Assert.notNull before it is stored.
    */
   public StoreAccountMsg(Session source, long id, String domainName, Account account) {
      super(source, id);
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(account);
      this.account = account;
   }
   
   public String getDomainName() {
      return domainName;     
   }
   
   public Account getAccount() {
      return account;     
   }
   
   @Override
   public String getName() {
      return Strings.strings[1];
   }
   
   /**
    * Casts to StoreAccountMsg.Handler, so a handler that does not implement that interface raises
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StoreAccountMsg.Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      // Appends the numeric id to string-table entry 0.
      return Strings.strings[0] + id;
   }

    /**
     * Converts a StoreAccountMsg to and from its stream form under message type 42.
     */
    public static class Assembler implements ManagerMsgAssembler {
   
       /**
        * Label passed to BinaryData for both writing and reading the domain name, so both
        * directions use the same label.
        */
       private final static String domainLabel;
   
   
       private static char[] toKeyedChars(String keyedChars) {
          char[] chars = keyedChars.toCharArray();
          if (chars.length == 1)
             chars[0]^=(char)101;
          return chars;         
       }
   
       private static String xorDecode(char[] keyedChars) {
          for (int i=0, n=keyedChars.length; i<n; ++i) {
            int mask;
            switch (i%5) {
               case 0: mask = 121; break;
               case 1: mask = 68; break;
               case 2: mask = 10; break;
               case 3: mask = 13; break;
               default: mask = 101; break;
            }               
            keyedChars[i]^=(char)mask;           
          }
          return new String(keyedChars).intern();         
       }
   
       static {
          domainLabel = xorDecode(toKeyedChars(""));
       }
   
       /**
        * Type code 42. Within these files, each Assembler returns a different code (32, 42, 44,
        * 52, 140).
        */
       public int getMessageType() {
          return 42;     
       }
   
       public Class getMessageClass() {
          return StoreAccountMsg.class;     
       }
   
       /**
        * The field order here, domain name and then account, must match restore exactly, or the
        * reader will misread the stream.
        */
       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          StoreAccountMsg accountMsg = (StoreAccountMsg) msg;
          BinaryData.writeStringEncoded(accountMsg.getDomainName(), domainLabel, out);
          XmlObjectAssembler.store(accountMsg.getAccount(), out);     
       }
   
       /**
        * Source and id arrive from the caller, so only the payload is read here. If the XML object
        * is not an Account, the cast throws ClassCastException.
        */
       public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
          String domainName = BinaryData.readString(in, domainLabel);
          Account account = (Account) XmlObjectAssembler.restore(in);
          return new StoreAccountMsg(source, id, domainName, account);     
       }   

    }

   /**
    * Receivers implement this interface to have accept dispatch stored-account messages to them.
    */
   public interface Handler extends EventHandler {
      void handle(StoreAccountMsg msg);
   }
}
