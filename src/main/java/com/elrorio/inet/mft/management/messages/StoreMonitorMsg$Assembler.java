package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Provides (de)serialization of <code>StoreMonitorMsg</code> */
public class StoreMonitorMsg$Assembler implements ManagerMsgAssembler {
   
   private final static String domainLabel;
   
   
   private static char[] toKeyedChars(String keyedChars) {
      char[] chars = keyedChars.toCharArray();
      if (chars.length < 2)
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
   
   public void store(ManagerMsg msg, OutputStream out) throws IOException {
      StoreMonitorMsg templateMsg = (StoreMonitorMsg) msg;
      BinaryData.writeStringEncoded(templateMsg.getDomainName(), domainLabel, out);
      XmlObjectAssembler.store(templateMsg.getMonitor(), out);     
   }
   
   public ManagerMsg restore(Session source, long id, InputStream in) throws IOException {
      String domainName = BinaryData.readString(in, domainLabel);
      DirectoryMonitor monitor = (DirectoryMonitor) XmlObjectAssembler.restore(in);
      return new StoreMonitorMsg(source, id, domainName, monitor);     
   }   

}
