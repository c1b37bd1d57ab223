package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** The account store message */
public class StoreAccountMsg extends ManagerMsg {
   
   private final String domainName;
   private final Account account;
   private final static class Strings {
      
         private final static String[] strings;
         
         private static char[] toKeyedChars(String keyedChars) {
            char[] chars = keyedChars.toCharArray();
            if (chars.length < 2)
               chars[0]^=(char)123;
            return chars;         
         }
         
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
   
   public static StoreAccountMsg createOutgoing(Session target, String domainName, Account account) {
      return new StoreAccountMsg(target, new GetIdRequest(target).fire().getId(), domainName, account);
   }
   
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
   
   @Override
   protected void accept(EventHandler handler) {
      ((StoreAccountMsg$Handler) handler).handle(this);
   }
   
   @Override
   public String getParametersString() {
      return Strings.strings[0] + id;
   }

}
