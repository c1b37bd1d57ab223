/*
 * Applies edited authentication settings on the server by wrapping a DomainEditOperation for the
 * given DomainDescriptor in a ServiceLongTask with a localized title. runTask starts the task and
 * then checks its outcome.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DomainEditOperation;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Used to apply changes into authentication settings.
 *
 */
public final class DomainEditAction extends ServiceLongTask {

	/**
	 * Resource key for the task title, resolved through StringResource when the task is
	 * constructed.
	 */
	private static final String titleKey = decodeString(decodeChars(""));

	/**
	 * Constructor. Creates a new <code>DomainEditAction</code> object.
	 *
	 * @param context application's context
	 * @param domain authentication settings to edit
	 */
	public DomainEditAction(EventContext context, DomainDescriptor domain) {
		super(context, new StringResource(context, titleKey).toString(), new DomainEditOperation(context, domain));
	}

	/**
	 * Success is checked only after start; the method declares Throwable, so anything
	 * assertSuccess raises reaches the caller.
	 */
	public void runTask() throws Throwable {
		start();
		assertSuccess();
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0xb);
		return cs;
	}

	/**
	 * XORs each char in place, last index first, with one of five constants picked by index % 5,
	 * then interns the result.
	 */
	private static String decodeString(char[] cs){
		char[] chars;
		int remaining;
		for (remaining = (chars=cs).length; remaining>0; remaining--){
			int i = remaining-1;
			int j = i % 5;
			switch (j){
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x2a);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x14);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x30);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x41);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0xb);
			}
		}
		return new String(chars).intern();
	}
}
