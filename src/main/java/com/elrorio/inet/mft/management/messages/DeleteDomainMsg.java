/*
 * Represents a request to delete a domain, carrying only the domain name, and converts it to and
 * from a byte stream through the nested Assembler. Callers build an outgoing message with
 * createOutgoing, which first obtains a fresh message id from the session. Incoming messages are
 * rebuilt by Assembler.restore, which is handed an id that already exists. Dispatch goes through
 * accept, which passes the message to a Handler implementation.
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

public class DeleteDomainMsg extends ManagerMsg {
	
	/**
	 * Blocks on GetIdRequest.fire() to get a new id before constructing, so each outgoing message
	 * costs one id request; the constructor then null-checks the name.
	 */
	public static DeleteDomainMsg createOutgoing(Session session, String domainName) {
		GetIdRequest req = new GetIdRequest(session);
		long id = req.fire().getId();
		return new DeleteDomainMsg(session, id, domainName);
	}
	
	private final String domainName;
	/**
	 * Filled once at class load; getName reads entry 2 and getParametersString reads entries 0 and
	 * 1, so the array must keep three entries in this order.
	 */
	private static final String []labels;
	
    static {
        labels = new String[] {
				decodeChars(toXorChars("")),
				decodeChars(toXorChars("")),
				decodeChars(toXorChars(""))
		};
	}
    
	
	/**
	 * Shared by createOutgoing and Assembler.restore; a null domain name fails the assertion
	 * before any field is set.
	 */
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
		// Appends the inherited id field, producing label 0, id, label 1, domain name, with any
		// separators coming only from the labels.
		builder.append(labels[0]).append(id);
		builder.append(labels[1]).append(domainName);
		return builder.toString();
	}
	

	
	/**
	 * Assumes the dispatcher passes a DeleteDomainMsg.Handler; any other EventHandler throws
	 * ClassCastException here.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((DeleteDomainMsg.Handler)eventHandler).handle(this);
	}
	
	  /**
	   * Changes only a one-character input, XORing that character with 63; empty or longer input
	   * is returned unchanged.
	   */
	  private static char[]toXorChars(String s)
	  {
	    char[]chars=s.toCharArray();

	    if(chars.length == 1)
	      chars[0]=(char)(63 ^  chars[0] );
	    return chars;
	  }

	  /**
	   * XORs each character in place with a key chosen by its position modulo 5 (position 7 gives
	   * 7 % 5 = 2, key 45), then interns the result so equal strings share one instance.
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

    /**
     * Binds message type 33 to DeleteDomainMsg and defines its body as the domain name written as
     * one tagged string.
     */
    public static class Assembler implements ManagerMsgAssembler {
	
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
	
	
    	/**
    	 * The message id is not written here; restore receives it as a parameter. A ManagerMsg of
    	 * another type throws ClassCastException.
    	 */
    	public void store(ManagerMsg msg, OutputStream os) throws IOException {
    		DeleteDomainMsg realMsg = (DeleteDomainMsg)msg;
    		BinaryData.writeStringEncoded(realMsg.getDomainName(), tag, os);
    	}
	
	
    	/**
    	 * Reads back the single tagged string that store writes, so both methods must use the same
    	 * tag.
    	 */
    	public ManagerMsg restore(Session session, long messageId, InputStream is) throws IOException {
    		String domainName = BinaryData.readString(is, tag);
    		return new DeleteDomainMsg(session, messageId, domainName);
    	}
    	  /**
    	   * Same scheme as the outer helper, but a one-character input is XORed with 87.
    	   */
    	  private static char[]toXorChars(String s)
    	  {
    	    char[]chars=s.toCharArray();

    	    if(chars.length == 1)
    	      chars[0]=(char)(87 ^  chars[0] );
    	    return chars;
    	  }

    	  /**
    	   * Position keys cycle every five characters, with key 87 at positions 4, 9, 14 and so
    	   * on.
    	   */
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

	public interface Handler extends EventHandler {
		void handle(DeleteDomainMsg msg);
	}
}
