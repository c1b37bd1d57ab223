package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** The group store message */
public class StoreGroupMsg extends ManagerMsg {
   
   private final String domainName;
   private final Group group;
   private final static class Strings {
      
         private final static String[] strings;
         
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length < 2)
               chars[0]^=(char)105;
            return chars;         
         }
         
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
   
   public static StoreGroupMsg createOutgoing(Session target, String domainName, Group group) {
      return new StoreGroupMsg(target, new GetIdRequest(target).fire().getId(), domainName, group);
   }
   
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
   
   @Override
   protected void accept(EventHandler handler) {
      ((StoreGroupMsg$Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      return Strings.strings[0] + id;
   }

}
