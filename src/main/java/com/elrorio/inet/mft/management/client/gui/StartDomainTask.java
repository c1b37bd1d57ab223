/*
 * Starts a named domain on the server by running a StartDomainOperation as a ServiceLongTask with
 * a localized title. startAndWait starts the task, checks its outcome and returns the task itself,
 * so calls can be chained.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.StartDomainOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Long task that starts a domain on the server.
 */
public final class StartDomainTask extends ServiceLongTask {

	/**
	 * Resource key for the task title, resolved through StringResource in the constructor.
	 */
	private static final String titleKey = decodeString(decodeChars(""));

	/**
	 * Constructor. Creates a new <code>StartDomainTask</code> object.
	 *
	 * @param context application's context
	 * @param domainName domain's name
	 */
	public StartDomainTask(EventContext context, String domainName) {
		super(context, new StringResource(context, titleKey).toString(), new StartDomainOperation(context, domainName));
	}

	/**
	 * Returns this only after assertSuccess completes; a failure it raises propagates as a
	 * Throwable and nothing is returned.
	 */
	public StartDomainTask startAndWait() throws Throwable {
		start();
		assertSuccess();
		return this;
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x33);
		return cs;
	}

	/**
	 * XORs each char in place, last index first, with one of five constants picked by index % 5;
	 * in this file cases 3 and 4 share the same constant. The result is interned.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x9);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x2f);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x20);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x33);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x33);
			}
		}
		return new String(chars).intern();
	}
}
