package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Provides (de)serialization of <code>StoreGroupMsg</code> */
public class StoreGroupMsg$Assembler implements ManagerMsgAssembler {
   
   private final static String domainLabel;
   
   
   private static char[] toKeyedChars(String keyedChars) {
      char[] chars = keyedChars.toCharArray();
      if (chars.length < 2)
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
   
   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      StoreGroupMsg groupMsg = (StoreGroupMsg) msg;
      BinaryData.writeStringEncoded(groupMsg.getDomainName(), domainLabel, out);
      XmlObjectAssembler.store(groupMsg.getGroup(), out);     
   }
   
   public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
      String domainName = BinaryData.readString(in, domainLabel);
      Group group = (Group) XmlObjectAssembler.restore(in);
      return new StoreGroupMsg(source, id, domainName, group);     
   }   

}
