/*
 * Wraps a single SecurityServiceConfiguration in a manager message with a numeric id, and moves
 * its body under type 155 through the nested Assembler. createOutgoing gets the id from a
 * GetIdRequest on the session, while restore passes in the id it receives. Unlike the other
 * messages in this package, the body has no domain name, so store writes only the configuration
 * through XmlObjectAssembler and restore reads back just that one value. accept hands the message
 * to the nested Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg extends ManagerMsg {

	private final SecurityServiceConfiguration configuration;

	private static final String[] strings;

	public static SetSecurityServiceConfigurationMsg createOutgoing(Session session, SecurityServiceConfiguration configuration) {
		// Every call fires its own GetIdRequest, so ids are not reused between outgoing messages
		// built here.
		return new SetSecurityServiceConfigurationMsg(session, new GetIdRequest(session).fire().getId(), configuration);
	}

	public SetSecurityServiceConfigurationMsg(Session session, long id, SecurityServiceConfiguration configuration) {
		super(session, id);
		// The configuration is the whole payload, and store writes it without a check of its own.
		Assert.notNull(configuration);
		this.configuration = configuration;
	}

	public SecurityServiceConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getName() {
		// The name is table index 1, and getParametersString uses index 0.
		return strings[1];
	}

	@Override
	public String getParametersString() {
		// For id 3 this returns strings[0] followed by "3".
		return strings[0] + id;
	}

	/**
	 * A handler that lacks SetSecurityServiceConfigurationMsg.Handler fails the cast with
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((SetSecurityServiceConfigurationMsg.Handler)handler).handle(this);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length == 1) {
			res[0] ^= 42;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		// Each char is XORed in place with one of five keys picked by position modulo 5, and the
		// result is interned.
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?80:
					counter % 5 == 1?94:
					counter % 5 == 2?83:
					counter % 5 == 3?121:
					42;
		}
		return new String(arr).intern();
	}

	static {
		// Runs once at class load, filling strings in order.
		int i = 0;
		char[][] cArray = new char[][] {
				toCharBuffer(""),
				toCharBuffer("")
		};
		strings = new String[cArray.length];
		while (i < strings.length) { strings[i] = decodeString(cArray[i]); ++i; } 
	}

    /**
     * The Assembler has no keyed string field because the body holds no domain name.
     */
    public static class Assembler
    implements ManagerMsgAssembler {

    	public int getMessageType() {
    		return 155;
    	}

    	public Class getMessageClass() {
    		return SetSecurityServiceConfigurationMsg.class;
    	}

    	@Override
    	public void store(ManagerMsg msg, OutputStream output) throws IOException {
    		SetSecurityServiceConfigurationMsg sssm = (SetSecurityServiceConfigurationMsg) msg;
    		// The body is exactly one XmlObjectAssembler value.
    		XmlObjectAssembler.store(sssm.getConfiguration(), output);
    	}

    	@Override
    	public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
    		// The restored value is cast to SecurityServiceConfiguration, and any other type
    		// throws ClassCastException.
    		SecurityServiceConfiguration configuration = (SecurityServiceConfiguration)XmlObjectAssembler.restore(input);
    		return new SetSecurityServiceConfigurationMsg(session, id, configuration);
    	}
    }

	public interface Handler extends EventHandler {
		void handle(SetSecurityServiceConfigurationMsg msg);
	}
}
