/*
 * Represents a request to delete a named group inside a domain and serializes it through the
 * nested Assembler. createOutgoing obtains a new id from the session before building the message.
 * Assembler.restore rebuilds a message from a stream using an id supplied by the caller. The body
 * holds two tagged strings, domain first and group second, and store and restore must keep that
 * order. accept routes the message to a DeleteGroupMsg.Handler.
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

public class DeleteGroupMsg extends ManagerMsg {
	
	/**
	 * Performs one blocking id request per call; both names are null-checked by the constructor.
	 */
	public static DeleteGroupMsg createOutgoing(Session session, String domainName, String groupName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteGroupMsg(session, id, domainName, groupName);
	}
	
	private final String domainName;
	private final String groupName;
	
	/**
	 * Built at class load; getName uses entry 3, and getParametersString uses entries 1, 0 and 2
	 * in that order, so reordering the array changes both outputs.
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
	 * Each name is asserted non-null before it is stored, so a null groupName fails only after
	 * domainName is already assigned.
	 */
	public DeleteGroupMsg(Session session, long messageId, String domainName, String groupName){
		super(session, messageId);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(groupName);
		this.groupName = groupName;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public String getGroupName() {
		return groupName;
	}

	@Override
	public String getName() {
		return labels[3];
	}

	@Override
	public String getParametersString() {
		StringBuilder builder = new StringBuilder();
		// Produces label 1, id, label 0, domain name, label 2, group name; id is the field
		// inherited from ManagerMsg.
		builder.append(labels[1]).append(id);
		builder.append(labels[0]).append(domainName);
		builder.append(labels[2]).append(groupName);
		return builder.toString();
	}
	

	
	/**
	 * Throws ClassCastException if the handler is not a DeleteGroupMsg.Handler.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteGroupMsg.Handler)eventHandler).handle(this);
	}
	
	 /**
	  * Only a one-character input is altered, by XOR with 24; other lengths pass through
	  * unchanged.
	  */
	 private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length == 1)
	      chars[0]=(char)(24 ^  chars[0] );
	    return chars;
	  }

	  /**
	   * XORs each character in place with a key picked by its index modulo 5 (index 3 gives key
	   * 80, index 5 wraps to key 36), then interns the result.
	   */
	  private static String decodeChars(char[]cs)
	  {
	    for(int i=0,len=cs.length;i < len;i++)
	    {
	      switch(i % 5)
	      {
	        case 0:
	          cs[i]^=36;
	          break;
	        case 1:
	          cs[i]^=121;
	          break;
	        case 2:
	          cs[i]^=31;
	          break;
	        case 3:
	          cs[i]^=80;
	          break;
	        default:
	          cs[i]^=24;
	      }
	    }
	     return new String(cs).intern();
	  }

    /**
     * Binds message type 53 to DeleteGroupMsg and defines the two-string body.
     */
    public static class Assembler implements ManagerMsgAssembler {
	
    	private static final String tag;
        static {
            tag = decodeChars(toXorChars(""));
        }
	
    	  /**
    	   * A one-character input is XORed with 90; other lengths pass through unchanged.
    	   */
    	  private static char[]toXorChars(String s)
    	  {
    	    char[]chars=s.toCharArray();

    	    if(chars.length == 1)
    	      chars[0]=(char)(90 ^  chars[0] );
    	    return chars;
    	  }

    	  /**
    	   * Uses the same positional cycle as the outer helper but with its own keys, for example
    	   * 73 at index 2.
    	   */
    	  private static String decodeChars(char[]cs)
    	  {
    	    for(int i=0,len=cs.length;i < len;i++)
    	    {
    	      switch(i % 5)
    	      {
    	        case 0:
    	          cs[i]^=102;
    	          break;
    	        case 1:
    	          cs[i]^=49;
    	          break;
    	        case 2:
    	          cs[i]^=73;
    	          break;
    	        case 3:
    	          cs[i]^=64;
    	          break;
    	        default:
    	          cs[i]^=90;
    	      }
    	    }
    	    return new String(cs).intern();
    	  }
    	public int getMessageType() {
    		return 53;
    	}
	
    	public Class getMessageClass() {
    		return DeleteGroupMsg.class;
    	}
	
    	/**
    	 * Writes the domain name before the group name; restore reads in the same order, so
    	 * swapping either side would exchange the two names.
    	 */
    	public void store(ManagerMsg msg, OutputStream os) throws IOException {
    		DeleteGroupMsg realMsg = (DeleteGroupMsg)msg;
    		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
    		BinaryData.writeStringEncoded(realMsg.getGroupName(), tag, os);
    	}
	
    	/**
    	 * The message id is not read from the stream; it arrives as a parameter from the caller.
    	 */
    	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
    		String domainName = BinaryData.readString(is, tag);
    		String groupName = BinaryData.readString(is, tag);
    		return new DeleteGroupMsg(session, messageId, domainName, groupName);
    	}
    }

	public interface Handler extends EventHandler {
		void handle(DeleteGroupMsg msg);
	}
}
