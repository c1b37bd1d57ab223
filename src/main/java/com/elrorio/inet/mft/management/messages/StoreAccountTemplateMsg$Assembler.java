package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.AccountTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Provides (de)serialization of <code>StoreAccountTemplateMsg</code> */
public class StoreAccountTemplateMsg$Assembler implements ManagerMsgAssembler {
   
   private final static String domainLabel;
   
   
   private static char[] toKeyedChars(String keyedChars) {
      char[] chars = keyedChars.toCharArray();
      if (chars.length < 2)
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
   
   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      StoreAccountTemplateMsg templateMsg = (StoreAccountTemplateMsg) msg;
      BinaryData.writeStringEncoded(templateMsg.getDomainName(), domainLabel, out);
      XmlObjectAssembler.store(templateMsg.getTemplate(), out);     
   }
   
   public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
      String domainName = BinaryData.readString(in, domainLabel);
      AccountTemplate template = (AccountTemplate) XmlObjectAssembler.restore(in);
      return new StoreAccountTemplateMsg(source, id, domainName, template);     
   }   

}
