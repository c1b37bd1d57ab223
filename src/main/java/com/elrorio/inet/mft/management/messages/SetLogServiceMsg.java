package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetLogServiceMsg extends ManagerMsg {

	private final String domainName;
	private final ServiceDescriptor descriptor;
	private final LogConfiguration configuration;
	private static final String[] names = new String[] {
           decodeString(xorChars("")),
           decodeString(xorChars(""))
    };

	public static SetLogServiceMsg createOutgoing(Session session, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
		long id = new GetIdRequest(session).fire().getId();
		return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
	}

	public SetLogServiceMsg(Session session, long id, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
		super(session, id);

		Assert.notNull(domainName);
		this.domainName = domainName;

		Assert.notNull(descriptor);
		this.descriptor = descriptor;

		Assert.notNull(configuration);
		this.configuration = configuration;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public LogConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public String getName() {
		return names[0];
	}

	@Override
	public String getParametersString() {
		return names[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetLogServiceMsg$Handler) handler).handle(this);
	}

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 99);
        }
        return chars;
    }
    private static String decodeString(char[] s) {
        char[] chars = s;
        for (int i = 0, keyLen = 5, l = chars.length; i < l; i++) {
            switch (i % keyLen) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 71);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 116);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 32);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 75);
                    break;
                default: {
                    chars[i] = (char) (chars[i] ^ 99);
                }
            }
        }
        return new String(chars).intern();
    }

}
