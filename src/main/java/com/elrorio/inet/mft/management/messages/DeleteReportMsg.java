package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteReportMsg extends ManagerMsg {
	
	public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteReportMsg(session, id, domainName, reportName);
	}
	
	private final String domainName;
	private final String reportName;
	
	private static final String []labels;
    static {
        labels = new String[] {
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars(""))
		};
	}
    
	
	public DeleteReportMsg(Session session, long messageId, String domainName, String reportName){
		super(session, messageId);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(reportName);
		this.reportName = reportName;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public String getReportName() {
		return reportName;
	}

	@Override
	public String getName() {
		return labels[0];
	}

	@Override
	public String getParametersString() {
		StringBuilder builder = new StringBuilder();
		builder.append(labels[1]).append(id);
		builder.append(labels[2]).append(domainName);
		builder.append(labels[3]).append(reportName);
		return builder.toString();
	}
	

	
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteReportMsg$Handler)eventHandler).handle(this);
	}
	
	 private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length < 2)
	      chars[0]=(char)(76 ^  chars[0] );
	    return chars;
	  }

	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=35;
	          break;
	        case 1:
	          cs[i]^=107;
	          break;
	        case 2:
	          cs[i]^=89;
	          break;
	        case 3:
	          cs[i]^=35;
	          break;
	        default:
	          cs[i]^=76;
	      }
	    }
	    return new String(cs).intern();
	  }
	}
