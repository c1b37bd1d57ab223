package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteDomainMsg$Assembler implements ManagerMsgAssembler {
	
	private static final String tag;
    static {
        tag = decodeChars(toXorChars(""));
    }
	
	
	public int getMessageType() {
		return 33;
	}
	
	
	public Class getMessageClass() {
		return DeleteDomainMsg.class;
	}
	
	
	public void store(ManagerMsg msg, OutputStream os) throws IOException {
		DeleteDomainMsg realMsg = (DeleteDomainMsg)msg;
		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
	}
	
	
	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
		String domainName = BinaryData.readString(is, tag);
		return new DeleteDomainMsg(session, messageId, domainName);
	}
	  private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length < 2)
	      chars[0]=(char)(87 ^  chars[0] );
	    return chars;
	  }

	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=25;
	          break;
	        case 1:
	          cs[i]^=17;
	          break;
	        case 2:
	          cs[i]^=27;
	          break;
	        case 3:
	          cs[i]^=20;
	          break;
	        default:
	          cs[i]^=87;
	      }
	    }
	   return new String(cs).intern();
	  }
}
