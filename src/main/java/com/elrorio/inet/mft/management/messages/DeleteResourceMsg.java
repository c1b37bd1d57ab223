/*
 * Represents a request to delete a resource within a domain and serializes it through the nested
 * Assembler. createOutgoing obtains a new id from the session before constructing the message.
 * Assembler.restore rebuilds a message from a stream, taking the id from its caller. The body
 * holds two tagged strings, domain name then resource name, in the same order for writing and
 * reading. accept routes the message to a DeleteResourceMsg.Handler.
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

public class DeleteResourceMsg extends ManagerMsg {
	
	/**
	 * Issues one blocking id request per call; the constructor rejects null names.
	 */
	public static DeleteResourceMsg createOutgoing(Session session, String domainName, String resourceName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteResourceMsg(session, id, domainName, resourceName);
	}
	
	private final String domainName;
	private final String resourceName;
	
	/**
	 * Built at class load; getName uses entry 3 and getParametersString uses entries 2, 1 and 0 in
	 * that order.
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
	 * Checks and assigns domainName before checking resourceName, so a null resourceName fails
	 * after the first field is set.
	 */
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
		// Builds label 2, id, label 1, domain name, label 0, resource name; id is the field
		// inherited from ManagerMsg.
		builder.append(labels[2]).append(id);
		builder.append(labels[1]).append(domainName);
		builder.append(labels[0]).append(resourceName);
		return builder.toString();
	}
	

	
	/**
	 * Throws ClassCastException if the handler is not a DeleteResourceMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteResourceMsg.Handler)eventHandler).handle(this);
	}
	
	  /**
	   * Only a one-character input is altered, by XOR with 11; other lengths pass through
	   * unchanged.
	   */
	  private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length == 1)
	      chars[0]=(char)(11 ^  chars[0] );
	    return chars;
	  }

	  /**
	   * XORs each character in place with a key chosen by its index modulo 5 (index 8 gives 8 % 5
	   * = 3, key 13), then interns the result.
	   */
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

    /**
     * Binds message type 61 to DeleteResourceMsg and defines its two-string body.
     */
    public static class Assembler implements ManagerMsgAssembler {
	
    	private static final String tag;
        static {
            tag = decodeChars(toXorChars(""));
        }
	
    	  /**
    	   * A one-character input is XORed with 70; other lengths pass through unchanged.
    	   */
    	  private static char[]toXorChars(String s)
    	  {
    	    char[]chars=s.toCharArray();

    	    if(chars.length == 1)
    	      chars[0]=(char)(70 ^  chars[0] );
    	    return chars;
    	  }

    	  /**
    	   * Uses five positional keys that repeat, with index 1 using 63 and index 3 using 96.
    	   */
    	  private static String decodeChars(char[]cs)
    	  {
    	    for(int i=0,len=cs.length;i < len;i++)
    	    {
    	      switch(i % 5)
    	      {
    	        case 0:
    	          cs[i]^=90;
    	          break;
    	        case 1:
    	          cs[i]^=63;
    	          break;
    	        case 2:
    	          cs[i]^=95;
    	          break;
    	        case 3:
    	          cs[i]^=96;
    	          break;
    	        default:
    	          cs[i]^=70;
    	      }
    	    }
    	    return new String(cs).intern();
    	  }
    	public int getMessageType() {
    		return 61;
    	}
	
    	public Class getMessageClass() {
    		return DeleteResourceMsg.class;
    	}
	
    	/**
    	 * Writes the domain name before the resource name; restore depends on that order to fill
    	 * the right fields.
    	 */
    	public void store(ManagerMsg msg, OutputStream os) throws IOException {
    		DeleteResourceMsg realMsg = (DeleteResourceMsg)msg;
    		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
    		BinaryData.writeStringEncoded(realMsg.getResourceName(), tag, os);
    	}
	
    	/**
    	 * Reads the same two tagged strings that store writes; the message id is a parameter and
    	 * is not read from the stream.
    	 */
    	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
    		String domainName = BinaryData.readString(is, tag);
    		String resourceName = BinaryData.readString(is, tag);
    		return new DeleteResourceMsg(session, messageId, domainName, resourceName);
    	}
    }

	public interface Handler extends EventHandler {
		void handle(DeleteResourceMsg msg);
	}
}
