/*
 * Tree node that stands for the server's services. The icon is loaded once from a class-path
 * resource when the class is initialized. Each instance takes its own id from a GetIdRequest fired
 * on its context. The constructor stores a localized label as info and then refreshes the node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <code>TreeItem</code> associated with a server's service.
 *
 */
final class ServiceTreeItem extends TreeItemBase implements TreeItem, Identifiable {

	private static final String label = decodeString(decodeChars(""));
	/**
	 * Shared by every instance; it is assigned in the static block below, so a missing resource
	 * surfaces during class initialization.
	 */
	private static final Icon icon;

	static {
		icon = new ImageIcon(ServiceTreeItem.class.getResource(decodeString(decodeChars(""))), "");
	}

	/**
	 * The field initializer runs right after the superclass constructor and before the rest of
	 * this constructor, so the id is fixed once per item.
	 */
	private final String id = new GetIdRequest(context).fire().getId().toString();
	/**
	 * Static, so it is set at class load before any instance exists, even though it is declared
	 * below the instance field.
	 */
	private static final String titleKey = decodeString(decodeChars(""));

	/**
	 * Constructor. Creates a new <code>ServiceTreeItem</code> object.
	 *
	 * @param context application's context
	 */
	public ServiceTreeItem(EventContext context) {
		super(context, titleKey);
		// titleKey is used as the info key, and the value shown is the label resolved through
		// StringResource.
		setInfo(titleKey, new StringResource(context, label).toString());
		// Runs after setInfo so the refresh sees the label.
		refresh();
	}

	/**
	 * Returns display text of an item.
	 *
	 * @return <code>toString</code> of <code>ServiceTreeItem</code>
	 */
	public String getText() {
		// Display text comes from toString.
		return toString();
	}

	public Icon getIcon() {
		return icon;
	}

	/** {@inheritDoc} */
	public String getId() {
		return id;
	}

	/**
	 * A one-character input is XORed with a fixed constant; any other length is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s){
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ (char) 0x3b);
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
				case 0: chars[i] = (char) (chars[i] ^ (char) 0x1b);
					break;
				case 1: chars[i] = (char) (chars[i] ^ (char) 0x53);
					break;
				case 2: chars[i] = (char) (chars[i] ^ (char) 0x7a);
					break;
				case 3: chars[i] = (char) (chars[i] ^ (char) 0x4d);
					break;
				default: chars[i] = (char) (chars[i] ^ (char) 0x3b);
			}
		}
		return new String(chars).intern();
	}
}
