package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** The monitor store message */
public class StoreMonitorMsg extends ManagerMsg {
   
   private final String domainName;
   private final DirectoryMonitor monitor;
   private final static class Strings {
      
         private final static String[] strings;
         
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length < 2)
               chars[0]^=(char)94;
            return chars;         
         }
         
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
   
   public static StoreMonitorMsg createOutgoing(Session target, String domainName, DirectoryMonitor monitor) {
      return new StoreMonitorMsg(target, new GetIdRequest(target).fire().getId(), domainName, monitor);
   }
   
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
   
   @Override
   protected void accept(EventHandler handler) {
      ((StoreMonitorMsg$Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      return Strings.strings[0] + id;
   }

}
