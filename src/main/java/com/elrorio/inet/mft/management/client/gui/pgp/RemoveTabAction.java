/*
 * Removes the selected KeystorePanel tab after the user confirms it. The key name is read from a
 * public or secret key panel and shown in a Confirmation; other panels are ignored.
 */
package com.elrorio.inet.mft.management.client.gui.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class RemoveTabAction extends ContextAction {

    private final KeystorePanel tabs;

    /**
     * Indices 0 and 1 are the confirmation arguments; 2 and 3 go to the ContextAction constructor.
     */
    private static final String[] strings = { decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")),
            decodeChars(toCharBuffer("")) };

    public RemoveTabAction(EventContext context, KeystorePanel tabs) {
        super(context, strings[3], strings[2]);
        Assert.notNull(tabs);
        this.tabs = tabs;
    }

    public void actionPerformed(ActionEvent event) {
        JPanel panel = tabs.getSelectedPanel();
        String key = getPanelKey(panel);
        // The null check comes first, so no confirmation is shown for an unsupported tab. The
        // panel is removed only when the user confirms.
        if (key != null && confirmRemoval(key)) {
            tabs.removePanel(panel);
        }
    }

    /**
     * Only the two key panel types have a name; any other panel, including null, yields null.
     */
    private String getPanelKey(JPanel panel) {
        if (panel instanceof PublicKeyPanel) {
            return ((PublicKeyPanel) panel).getKeyName();
        } else if (panel instanceof SecretKeyPanel) {
            return ((SecretKeyPanel) panel).getKeyName();
        }
        return null;
    }

    private boolean confirmRemoval(String key) {
        return new Confirmation(context, strings[0], strings[1]).show(key);
    }

    /**
     * A one-char input is XORed with 8 and then 3 before decoding; longer inputs are unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] = ((char) (cs[0] ^ 8 ^ 0x3));
        return cs;
    }

    /**
     * Same in-place decode as the other actions, with keys cycling by index mod 5 through 56, 126,
     * 45, 36, 11. For example, index 1 uses 126.
     */
    private static String decodeChars(char[] chars) {
        int length2;
        int length1;
        char[] charArray = chars;
        if ((length2 = (length1 = charArray.length)) > 0)
            do {
                int ch = charArray[length2 - length1];
                switch ((length2 - length1) % 5) {
                case 0:
                    ch ^= 56;
                    break;
                case 1:
                    ch ^= 126;
                    break;
                case 2:
                    ch ^= 45;
                    break;
                case 3:
                    ch ^= 36;
                    break;
                default:
                    ch ^= 11;
                    break;
                }
                charArray[length2 - length1] = ((char) ch);
            } while ((length1 -= 1) > 0);
        chars = charArray;
        return new String(chars).intern();
    }
}
