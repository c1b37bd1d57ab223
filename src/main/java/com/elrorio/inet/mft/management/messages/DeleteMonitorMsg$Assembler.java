package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BinaryData;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteMonitorMsg$Assembler implements ManagerMsgAssembler {
	
	private static final String tag;
    static {
        tag = decodeChars(toXorChars(""));
    }
	
	  private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length < 2)
	      chars[0]=(char)(96 ^  chars[0] );
	    return chars;
	  }

	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=92;
	          break;
	        case 1:
	          cs[i]^=81;
	          break;
	        case 2:
	          cs[i]^=31;
	          break;
	        case 3:
	          cs[i]^=19;
	          break;
	        default:
	          cs[i]^=96;
	      }
	    }
	    return new String(cs).intern();
	  }
	public int getMessageType() {
		return 141;
	}
	
	public Class getMessageClass() {
		return DeleteMonitorMsg.class;
	}
	
	public void store(ManagerMsg msg, OutputStream os) throws IOException {
		DeleteMonitorMsg realMsg = (DeleteMonitorMsg)msg;
		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
		BinaryData.writeStringEncoded(realMsg.getMonitorName(), tag, os);
	}
	
	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
		String domainName = BinaryData.readString(is, tag);
		String monitorName = BinaryData.readString(is, tag);
		return new DeleteMonitorMsg(session, messageId, domainName, monitorName);
	}
}
