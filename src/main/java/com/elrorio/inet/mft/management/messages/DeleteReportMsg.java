/*
 * Represents a request to delete a report within a domain and moves it to and from a byte stream
 * through the nested Assembler. createOutgoing obtains a fresh id from the session first, while
 * Assembler.restore is given an existing id. The body is two tagged strings, domain name then
 * report name, and store and restore must agree on that order. accept passes the message to a
 * DeleteReportMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.BinaryData;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteReportMsg extends ManagerMsg {
	
	/**
	 * One blocking id request per call; both names are null-checked by the constructor.
	 */
	public static DeleteReportMsg createOutgoing(Session session, String domainName, String reportName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteReportMsg(session, id, domainName, reportName);
	}
	
	private final String domainName;
	private final String reportName;
	
	/**
	 * Built at class load; getName reads entry 0 and getParametersString reads entries 1 to 3, so
	 * moving entries changes both outputs.
	 */
	private static final String []labels;
    static {
        labels = new String[] {
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars(""))
		};
	}
    
	
	/**
	 * Asserts each name before storing it; domainName is checked and assigned before reportName is
	 * checked.
	 */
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
		// Produces label 1, id, label 2, domain name, label 3, report name, using the id field
		// inherited from ManagerMsg.
		builder.append(labels[1]).append(id);
		builder.append(labels[2]).append(domainName);
		builder.append(labels[3]).append(reportName);
		return builder.toString();
	}
	

	
	/**
	 * Throws ClassCastException if given any EventHandler that is not a DeleteReportMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteReportMsg.Handler)eventHandler).handle(this);
	}
	
	 /**
	  * Only a one-character input is changed, by XOR with 76; other lengths are returned
	  * unchanged.
	  */
	 private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length == 1)
	      chars[0]=(char)(76 ^  chars[0] );
	    return chars;
	  }

	  /**
	   * XORs each character in place with a key picked by its index modulo 5 (indexes 0 and 3 both
	   * use key 35, index 4 uses 76), then interns the result.
	   */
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

    /**
     * Binds message type 103 to DeleteReportMsg and defines its two-string body.
     */
    public static class Assembler implements ManagerMsgAssembler {
	
    	private static final String tag;
        static {
            tag = decodeChars(toXorChars(""));
        }
	
    	  /**
    	   * A one-character input is XORed with 62; other lengths pass through unchanged.
    	   */
    	  private static char[]toXorChars(String s)
    	  {
    	    char[]chars=s.toCharArray();

    	    if(chars.length == 1)
    	      chars[0]=(char)(62 ^  chars[0] );
    	    return chars;
    	  }

    	  /**
    	   * Cycles through five positional keys, for example 115 at indexes 2, 7 and 12.
    	   */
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
    	          cs[i]^=59;
    	          break;
    	        case 2:
    	          cs[i]^=115;
    	          break;
    	        case 3:
    	          cs[i]^=51;
    	          break;
    	        default:
    	          cs[i]^=62;
    	      }
    	    }
    	    return new String(cs).intern();
    	  }
    	public int getMessageType() {
    		return 103;
    	}
	
    	public Class getMessageClass() {
    		return DeleteReportMsg.class;
    	}
	
    	/**
    	 * Writes the domain name before the report name; reversing this without also changing
    	 * restore would swap the fields on arrival.
    	 */
    	public void store(ManagerMsg msg, OutputStream os) throws IOException {
    		DeleteReportMsg realMsg = (DeleteReportMsg)msg;
    		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
    		BinaryData.writeStringEncoded(realMsg.getReportName(), tag, os);
    	}
	
    	/**
    	 * Reads in the same order and with the same tag that store uses; the id comes from the
    	 * caller.
    	 */
    	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
    		String domainName = BinaryData.readString(is, tag);
    		String reportName = BinaryData.readString(is, tag);
    		return new DeleteReportMsg(session, messageId, domainName, reportName);
    	}
    }

	public interface Handler extends EventHandler {
		void handle(DeleteReportMsg msg);
	}
}
