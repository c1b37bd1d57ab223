package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * Action that pushes the rules of the target panel.
 */
class InvokeTargetAction extends ContextAction {

    private static final String[] strings = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) };

	private final IPAccessPanel target;

	/**
	 * @param context the eventcontext
	 * @param target  the panel whose rules are pushed
	 */
	public InvokeTargetAction(EventContext context, IPAccessPanel target) {
		super(context, strings[1], strings[0]);
		Assert.notNull(target);
		this.target = target;
	}

	/**
	 * Called when a action event is fired
	 *
	 * @param e the event
	 */
	public void actionPerformed(ActionEvent e) {
        target.pushRules();
	}

    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length == 1) {
            crypted[0] = (char)(crypted[0] ^ 2);
        }

        return crypted;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; length > i; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 75;
                break;
            case 1:
                key = 124;
                break;
            case 2:
                key = 7;
                break;
            case 3:
                key = 111;
                break;
            default:
                key = 2;
            }

            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
