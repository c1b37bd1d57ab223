package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetRestrictionServicesMsg extends ManagerMsg {

	private final String domainName;

	private final ServiceDescriptor[] descriptors;

	private static final String[] strings;

	public static SetRestrictionServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors) {
		return new SetRestrictionServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors);
	}

	public SetRestrictionServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(descriptors);
		this.descriptors = descriptors;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor[] getDescriptors() {
		return descriptors;
	}

	@Override
	public String getName() {
		return strings[1];
	}

	@Override
	public String getParametersString() {
		return strings[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetRestrictionServicesMsg$Handler)handler).handle(this);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 85;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?9:
					counter % 5 == 1?36:
					counter % 5 == 2?27:
					counter % 5 == 3?89:
					85;
		}
		return new String(arr).intern();
	}

	static {
		int i = 0;
		char[][] cArray = new char[][] {
				toCharBuffer(""),
				toCharBuffer("")
		};
		strings = new String[cArray.length];
		while (i < strings.length) { strings[i] = decodeString(cArray[i]); ++i; } 
	}
}
