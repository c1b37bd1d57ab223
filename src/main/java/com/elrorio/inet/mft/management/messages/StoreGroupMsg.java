/*
 * Carries one group and the name of the domain it belongs to as a manager message. createOutgoing
 * gets the message id from the target session through GetIdRequest. The nested Assembler writes
 * the domain name and then the group to a stream, and restore reads them in the same order to
 * rebuild the message. accept passes the message to a StoreGroupMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The group store message */
public class StoreGroupMsg extends ManagerMsg {
   
   private final String domainName;
   private final Group group;
   /**
    * Two display strings built at class load. getParametersString uses index 0 and getName uses
    * index 1.
    */
   private final static class Strings {
      
         private final static String[] strings;
         
         /**
          * Returns a mutable copy of the input. A one-character input is XORed with 105 here and
          * then with 92 at index 0 in xorDecode.
          */
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length == 1)
               chars[0]^=(char)105;
            return chars;         
         }
         
         /**
          * XORs each position in place with a mask chosen by index % 5. For example, index 2 uses
          * 13 and index 8 (8 % 5 = 3) uses 127. The string is then interned.
          */
         private static String xorDecode(char[] keyedChars) {
            for (int i=0, n=keyedChars.length; i<n; ++i) {
              int mask;
              switch (i%5) {
                 case 0: mask = 92; break;
                 case 1: mask = 16; break;
                 case 2: mask = 13; break;
                 case 3: mask = 127; break;
                 default: mask = 105; break;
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
    * Fires GetIdRequest on the target first, so the message is built with an id from that session.
    */
   public static StoreGroupMsg createOutgoing(Session target, String domainName, Group group) {
      return new StoreGroupMsg(target, new GetIdRequest(target).fire().getId(), domainName, group);
   }
   
   /**
    * Both arguments go through Assert.notNull. Restore and createOutgoing both build through this
    * constructor.
    */
   public StoreGroupMsg(Session source, long id, String domainName, Group group) {
      super(source, id);
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(group);
      this.group = group;
   }
   
   public String getDomainName() {
      return domainName;     
   }
   
   public Group getGroup() {
      return group;     
   }
   
   @Override
   public String getName() {
      return Strings.strings[1];
   }
   
   /**
    * A handler that does not implement StoreGroupMsg.Handler causes a ClassCastException here.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StoreGroupMsg.Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      // Appends the id to string-table entry 0.
      return Strings.strings[0] + id;
   }

    /**
     * Converts group messages to and from their stream form under type 52.
     */
    public static class Assembler implements ManagerMsgAssembler {
   
       /**
        * The same label is used to write and to read the domain name, so both directions stay
        * consistent.
        */
       private final static String domainLabel;
   
   
       private static char[] toKeyedChars(String keyedChars) {
          char[] chars = keyedChars.toCharArray();
          if (chars.length == 1)
             chars[0]^=(char)68;
          return chars;         
       }
   
       private static String xorDecode(char[] keyedChars) {
          for (int i=0, n=keyedChars.length; i<n; ++i) {
            int mask;
            switch (i%5) {
               case 0: mask = 58; break;
               case 1: mask = 79; break;
               case 2: mask = 10; break;
               case 3: mask = 1; break;
               default: mask = 68; break;
            }               
            keyedChars[i]^=(char)mask;           
          }
          return new String(keyedChars).intern();         
       }
   
       static {
          domainLabel = xorDecode(toKeyedChars(""));
       }
   
       public int getMessageType() {
          return 52;     
       }
   
       public Class getMessageClass() {
          return StoreGroupMsg.class;     
       }
   
       /**
        * Writes the domain name before the group XML. restore reads them in that order, so the two
        * must change together.
        */
       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          StoreGroupMsg groupMsg = (StoreGroupMsg) msg;
          BinaryData.writeStringEncoded(groupMsg.getDomainName(), domainLabel, out);
          XmlObjectAssembler.store(groupMsg.getGroup(), out);     
       }
   
       /**
        * Reads the domain name and then the group. The cast throws ClassCastException if the XML
        * does not hold a Group.
        */
       public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
          String domainName = BinaryData.readString(in, domainLabel);
          Group group = (Group) XmlObjectAssembler.restore(in);
          return new StoreGroupMsg(source, id, domainName, group);     
       }   

    }

   /**
    * Receivers implement this interface to get group store messages from accept.
    */
   public interface Handler extends EventHandler {
      void handle(StoreGroupMsg msg);
   }
}
