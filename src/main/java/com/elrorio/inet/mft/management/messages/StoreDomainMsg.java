/*
 * Carries one domain descriptor as a manager message. Unlike the sibling messages it has no
 * separate domain name, so the descriptor is the whole payload. createOutgoing takes a message id
 * from the target session via GetIdRequest, and the nested Assembler stores and restores the
 * descriptor through XmlObjectAssembler alone. accept dispatches to a StoreDomainMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The domain store message */
public class StoreDomainMsg extends ManagerMsg {
   
   private final DomainDescriptor descriptor;
   /**
    * Two display strings built once at class load, with index 1 used by getName and index 0 by
    * getParametersString.
    */
   private final static class Strings {
      
         private final static String[] strings;
         
         /**
          * Copies the input, and XORs a lone character with 80 before xorDecode applies mask 60 at
          * index 0.
          */
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length == 1)
               chars[0]^=(char)80;
            return chars;         
         }
         
         /**
          * XORs each char in place, cycling through five masks by index % 5; for example, index 4
          * uses 80 and index 6 uses 19. It returns the interned result.
          */
         private static String xorDecode(char[] keyedChars) {
            for (int i=0, n=keyedChars.length; i<n; ++i) {
              int mask;
              switch (i%5) {
                 case 0: mask = 60; break;
                 case 1: mask = 19; break;
                 case 2: mask = 109; break;
                 case 3: mask = 26; break;
                 default: mask = 80; break;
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
    * The id comes from a GetIdRequest fired on the target, so building an outgoing message means a
    * round trip through that session.
    */
   public static StoreDomainMsg createOutgoing(Session target, DomainDescriptor descriptor) {
      return new StoreDomainMsg(target, new GetIdRequest(target).fire().getId(), descriptor);
   }
   
   /**
    * Checks the descriptor with Assert.notNull before storing it in the final field.
    */
   public StoreDomainMsg(Session source, long id, DomainDescriptor descriptor) {
      super(source, id);
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }
   
   public DomainDescriptor getDescriptor() {
      return descriptor;     
   }
   
   @Override
   public String getName() {
      return Strings.strings[1];
   }
   
   @Override
   protected void accept(EventHandler handler) {
      ((StoreDomainMsg.Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      return Strings.strings[0] + id;
   }

    /**
     * Serializer for type 32. It has no label string because nothing is written through
     * BinaryData.
     */
    public static class Assembler implements ManagerMsgAssembler {
   
       public int getMessageType() {
          return 32;     
       }
   
       public Class getMessageClass() {
          return StoreDomainMsg.class;     
       }
   
       /**
        * The stream holds only the XML form of the descriptor.
        */
       public void store(ManagerMsg msg, OutputStream out) throws IOException {
          StoreDomainMsg domainMsg = (StoreDomainMsg) msg;
          XmlObjectAssembler.store(domainMsg.getDescriptor(), out);     
       }
   
       /**
        * If the restored object is not a DomainDescriptor, the cast throws ClassCastException.
        */
       public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
          DomainDescriptor descriptor = (DomainDescriptor) XmlObjectAssembler.restore(in);
          return new StoreDomainMsg(source, id, descriptor);     
       }   

    }

   /**
    * Implemented by receivers of domain store messages; accept casts to this interface.
    */
   public interface Handler extends EventHandler {
      void handle(StoreDomainMsg msg);
   }
}
