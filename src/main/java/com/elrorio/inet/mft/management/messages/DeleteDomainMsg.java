package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteDomainMsg extends ManagerMsg {
	
	public static DeleteDomainMsg createOutgoing(Session session, String domainName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteDomainMsg(session, id, domainName);
	}
	
	private final String domainName;
	private static final String []labels;
	
    static {
        labels = new String[] {
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars(""))
		};
	}
    
	
	public DeleteDomainMsg(Session session, long messageId, String domainName){
		super(session, messageId);
		Assert.notNull(domainName);
		this.domainName = domainName;
	}
	
	public String getDomainName() {
		return domainName;
	}

	@Override
	public String getName() {
		return labels[2];
	}

	@Override
	public String getParametersString() {
		StringBuilder builder = new StringBuilder();
		builder.append(labels[0]).append(id);
		builder.append(labels[1]).append(domainName);
		return builder.toString();
	}
	

	
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteDomainMsg$Handler)eventHandler).handle(this);
	}
	
	  private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length < 2)
	      chars[0]=(char)(63 ^  chars[0] );
	    return chars;
	  }

	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=83;
	          break;
	        case 1:
	          cs[i]^=102;
	          break;
	        case 2:
	          cs[i]^=45;
	          break;
	        case 3:
	          cs[i]^=106;
	          break;
	        default:
	          cs[i]^=63;
	      }
	    }
	   return new String(cs).intern();
	  }
}
