/*
 * Represents a request to delete a monitor within a domain and moves it to and from a byte stream
 * through the nested Assembler. createOutgoing obtains a fresh id from the session, while
 * Assembler.restore receives an existing id from its caller. The body is two tagged strings,
 * domain name then monitor name, and store and restore must agree on that order. accept hands the
 * message to a DeleteMonitorMsg.Handler.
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

public class DeleteMonitorMsg extends ManagerMsg {
	
	/**
	 * Makes one blocking id request per call and then delegates null-checking to the constructor.
	 */
	public static DeleteMonitorMsg createOutgoing(Session session, String domainName, String monitorName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteMonitorMsg(session, id, domainName, monitorName);
	}
	
	private final String domainName;
	private final String monitorName;
	
	/**
	 * Built at class load; getParametersString reads entries 0 to 2 in order and getName reads
	 * entry 3, so the array must keep four entries.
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
	 * Asserts each name in turn, so a null monitorName is detected only after domainName has been
	 * assigned.
	 */
	public DeleteMonitorMsg(Session session, long messageId, String domainName, String monitorName){
		super(session, messageId);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(monitorName);
		this.monitorName = monitorName;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public String getMonitorName() {
		return monitorName;
	}

	@Override
	public String getName() {
		return labels[3];
	}

	@Override
	public String getParametersString() {
		StringBuilder builder = new StringBuilder();
		// Builds label 0, id, label 1, domain name, label 2, monitor name, using the id field
		// inherited from ManagerMsg.
		builder.append(labels[0]).append(id);
		builder.append(labels[1]).append(domainName);
		builder.append(labels[2]).append(monitorName);
		return builder.toString();
	}

	/**
	 * Throws ClassCastException if the handler does not implement DeleteMonitorMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteMonitorMsg.Handler)eventHandler).handle(this);
	}
	
	 /**
	  * Alters only a single-character input, XORing it with 44; other lengths are returned
	  * unchanged.
	  */
	 private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length == 1)
	      chars[0]=(char)(44 ^  chars[0] );
	    return chars;
	  }

	  /**
	   * XORs each character in place with a key chosen by its index modulo 5 (index 6 gives 6 % 5
	   * = 1, key 29), then interns the resulting string.
	   */
	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=89;
	          break;
	        case 1:
	          cs[i]^=29;
	          break;
	        case 2:
	          cs[i]^=100;
	          break;
	        case 3:
	          cs[i]^=80;
	          break;
	        default:
	          cs[i]^=44;
	      }
	    }
	     return new String(cs).intern();
	  }

    /**
     * Binds message type 141 to DeleteMonitorMsg and defines its two-string body.
     */
    public static class Assembler implements ManagerMsgAssembler {
	
    	private static final String tag;
        static {
            tag = decodeChars(toXorChars(""));
        }
	
    	  /**
    	   * A one-character input is XORed with 96; other lengths pass through unchanged.
    	   */
    	  private static char[]toXorChars(String s)
    	  {
    	    char[]chars=s.toCharArray();

    	    if(chars.length == 1)
    	      chars[0]=(char)(96 ^  chars[0] );
    	    return chars;
    	  }

    	  /**
    	   * Keys repeat every five characters, with index 4 using 96, the same key as the
    	   * single-character step.
    	   */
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
	
    	/**
    	 * Writes the domain name first and the monitor name second; restore reads them back in the
    	 * same order.
    	 */
    	public void store(ManagerMsg msg, OutputStream os) throws IOException {
    		DeleteMonitorMsg realMsg = (DeleteMonitorMsg)msg;
    		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
    		BinaryData.writeStringEncoded(realMsg.getMonitorName(), tag, os);
    	}
	
    	/**
    	 * Both reads must use the same tag that store wrote with; the message id arrives as a
    	 * parameter, not from the stream.
    	 */
    	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
    		String domainName = BinaryData.readString(is, tag);
    		String monitorName = BinaryData.readString(is, tag);
    		return new DeleteMonitorMsg(session, messageId, domainName, monitorName);
    	}
    }

	public interface Handler extends EventHandler {
		void handle(DeleteMonitorMsg msg);
	}
}
