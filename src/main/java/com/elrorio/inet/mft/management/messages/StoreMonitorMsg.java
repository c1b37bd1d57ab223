/*
 * Carries a directory monitor and the name of its domain as a manager message between sessions.
 * createOutgoing requests a message id from the target session and builds the message. The nested
 * Assembler streams the domain name through BinaryData and then the monitor through
 * XmlObjectAssembler, and restore reads both back in that order. accept hands the message to a
 * StoreMonitorMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The monitor store message */
public class StoreMonitorMsg extends ManagerMsg {
   
   private final String domainName;
   private final DirectoryMonitor monitor;
   /**
    * Two display strings decoded once at class load. Index 1 feeds getName and index 0 feeds
    * getParametersString.
    */
   private final static class Strings {
      
         private final static String[] strings;
         
         /**
          * Copies the input chars, and XORs a single character with 94 before xorDecode applies
          * mask 124 at index 0.
          */
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length == 1)
               chars[0]^=(char)94;
            return chars;         
         }
         
         /**
          * XORs each char in place with a mask picked by index % 5. For example, index 1 gets 112
          * and index 9 (9 % 5 = 4) gets 94. The result is interned.
          */
         private static String xorDecode(char[] keyedChars) {
            for (int i=0, n=keyedChars.length; i<n; ++i) {
              int mask;
              switch (i%5) {
                 case 0: mask = 124; break;
                 case 1: mask = 112; break;
                 case 2: mask = 8; break;
                 case 3: mask = 28; break;
                 default: mask = 94; break;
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
    * Obtains the id from GetIdRequest on the target before constructing the message.
    */
   public static StoreMonitorMsg createOutgoing(Session target, String domainName, DirectoryMonitor monitor) {
      return new StoreMonitorMsg(target, new GetIdRequest(target).fire().getId(), domainName, monitor);
   }
   
   /**
    * Validates the domain name and the monitor with Assert.notNull before storing them.
    */
   public StoreMonitorMsg(Session source, long id, String domainName, DirectoryMonitor monitor) {
      super(source, id);
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(monitor);
      this.monitor = monitor;
   }
   
   public String getDomainName() {
      return domainName;     
   }
   
   public DirectoryMonitor getMonitor() {
      return monitor;     
   }
   
   @Override
   public String getName() {
      return Strings.strings[1];
   }
   
   /**
    * Casts the handler to StoreMonitorMsg.Handler, so any other handler type throws
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((StoreMonitorMsg.Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      // Concatenates string-table entry 0 with the message id.
      return Strings.strings[0] + id;
   }

    /**
     * Serializer for monitor messages, registered under type 140.
     */
    public static class Assembler implements ManagerMsgAssembler {
   
       /**
        * Label that BinaryData uses in both writeStringEncoded and readString for the domain name.
        */
       private final static String domainLabel;
   
   
       private static char[] toKeyedChars(String keyedChars) {
          char[] chars = keyedChars.toCharArray();
          if (chars.length == 1)
             chars[0]^=(char)91;
          return chars;         
       }
   
       private static String xorDecode(char[] keyedChars) {
          for (int i=0, n=keyedChars.length; i<n; ++i) {
            int mask;
            switch (i%5) {
               case 0: mask = 99; break;
               case 1: mask = 119; break;
               case 2: mask = 36; break;
               case 3: mask = 24; break;
               default: mask = 91; break;
            }               
            keyedChars[i]^=(char)mask;           
          }
          return new String(keyedChars).intern();         
       }
   
       static {
          domainLabel = xorDecode(toKeyedChars(""));
       }
   
       public int getMessageType() {
          return 140;     
       }
   
       public Class getMessageClass() {
          return StoreMonitorMsg.class;     
       }
   
       /**
        * The domain name goes out first and the monitor XML second. restore relies on this order.
        */
       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          StoreMonitorMsg templateMsg = (StoreMonitorMsg) msg;
          BinaryData.writeStringEncoded(templateMsg.getDomainName(), domainLabel, out);
          XmlObjectAssembler.store(templateMsg.getMonitor(), out);     
       }
   
       /**
        * The cast throws ClassCastException if the restored object is not a DirectoryMonitor.
        */
       public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
          String domainName = BinaryData.readString(in, domainLabel);
          DirectoryMonitor monitor = (DirectoryMonitor) XmlObjectAssembler.restore(in);
          return new StoreMonitorMsg(source, id, domainName, monitor);     
       }   

    }

   /**
    * accept dispatches monitor store messages to receivers through this interface.
    */
   public interface Handler extends EventHandler {
      void handle(StoreMonitorMsg msg);
   }
}
