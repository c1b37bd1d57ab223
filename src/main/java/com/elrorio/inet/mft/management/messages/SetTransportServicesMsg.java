package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetTransportServicesMsg extends ManagerMsg {

	private final String domainName;

	private final ServiceDescriptor[] descriptors;

	private final Configuration[] configurations;

	private static final String[] strings;

	public static SetTransportServicesMsg createOutgoing(Session session, String domainName, ServiceDescriptor[] descriptors, Configuration[] infos) {
		return new SetTransportServicesMsg(session, new GetIdRequest(session).fire().getId(), domainName, descriptors, infos);
	}

	public SetTransportServicesMsg(Session session, long id, String domainName, ServiceDescriptor[] descriptors, Configuration[] configurations) {
		super(session, id);
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(descriptors);
		this.descriptors = descriptors;
		Assert.notNull(configurations);
		this.configurations = configurations;
	}

	public String getDomainName() {
		return domainName;
	}

	public ServiceDescriptor[] getDescriptors() {
		return descriptors;
	}

	public Configuration[] getConfigurations() {
		return configurations;
	}

	@Override
	public String getName() {
		return strings[0];
	}

	@Override
	public String getParametersString() {
		return strings[1] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((SetTransportServicesMsg$Handler)handler).handle(this);
	}

	private static char[] toCharBuffer(String str) {
		char[] res = str.toCharArray();
		if (res.length < 2) {
			res[0] ^= 28;
		}
		return res;
	}

	private static String decodeString(char[] arr) {
		for (int counter = 0, length; counter < (length = arr.length); counter++) {
			arr[counter] ^= counter % 5 == 0?127:
					counter % 5 == 1?53:
					counter % 5 == 2?44:
					counter % 5 == 3?35:
					28;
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
