package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteResourceMsg extends ManagerMsg {
	
	public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteResourceMsg(session, id, domainName, resourceName);
	}
	
	private final String domainName;
	private final String resourceName;
	
	private static final String []labels;
    static {
        labels = new String[] {
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars(""))
		};
	}
    
	
	public DeleteResourceMsg(Session session, long messageId, String domainName, String resourceName){
		super(session, messageId);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(resourceName);
		this.resourceName = resourceName;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public String getResourceName() {
		return resourceName;
	}

	@Override
	public String getName() {
		return labels[3];
	}

	@Override
	public String getParametersString() {
		StringBuilder builder = new StringBuilder();
		builder.append(labels[2]).append(id);
		builder.append(labels[1]).append(domainName);
		builder.append(labels[0]).append(resourceName);
		return builder.toString();
	}
	

	
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteResourceMsg$Handler)eventHandler).handle(this);
	}
	
	  private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length < 2)
	      chars[0]=(char)(11 ^  chars[0] );
	    return chars;
	  }

	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=91;
	          break;
	        case 1:
	          cs[i]^=54;
	          break;
	        case 2:
	          cs[i]^=15;
	          break;
	        case 3:
	          cs[i]^=13;
	          break;
	        default:
	          cs[i]^=11;
	      }
	    }
	    return new String(cs).intern();
	  }
	}
