/*
 * Tree node for a management client's monitor entry. It shows a fixed label and an icon loaded
 * from a classpath resource. On request it builds a popup menu of four actions, all bound to the
 * same EventContext and ManagementClient. Static fields initialise in textual order, so
 * resourceName must stay declared above icon, which reads it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class MonitorTreeItem extends TreeItemBase implements PopupMenuOwner, TreeItem{

	private final static String label = decodeString(decodeChars(""));


	private static final String resourceName = decodeString(decodeChars(""));

	private static final String menuTitle = decodeString(decodeChars(""));
	private static final Icon icon =
            new ImageIcon(MonitorTreeItem.class.getClassLoader().getResource(resourceName), "");

    private final ManagementClient client;

	public MonitorTreeItem(EventContext context, ManagementClient client) {
		super(context, label);
		Assert.notNull(client);
		this.client = client;
    	// setInfo receives the node's toString text and a localised menu title. refresh follows
    	// the client assignment, so client is already set when it runs.
    	setInfo(toString(), new StringResource(this.context, menuTitle).toString());
        refresh();
    }

    /**
     * A new menu and new action instances are built on every call, so each one uses the current
     * context and client.
     */
    public void showMenu(java.awt.Component component, int x, int y) {
        boolean loopGuard = DomainsFrame.loopGuard;
        JPopupMenu menu = new JPopupMenu();

        JMenuItem addItem = new JMenuItem(new AddDomainAction(context, client));
        // Each item gets a plain variant of its own font.
        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));

        menu.add(addItem);

        // The separator sets the add-domain item apart from the three actions below it.
        menu.addSeparator();

        JMenuItem executeItem = new JMenuItem(new ExecuteAction(context, client));
        executeItem.setFont(executeItem.getFont().deriveFont(Font.PLAIN));
        menu.add(executeItem);

        JMenuItem startItem = new JMenuItem(new StartSessionAction(context, client));
        startItem.setFont(startItem.getFont().deriveFont(Font.PLAIN));
        menu.add(startItem);

        JMenuItem fourthItem = new JMenuItem(new FourthMenuAction(context, client));
        fourthItem.setFont(fourthItem.getFont().deriveFont(Font.PLAIN));
        menu.add(fourthItem);

        menu.show(component, x, y);
        if (loopGuard) Event.counter++;
    }

    /**
     * The displayed text is the same toString value passed to setInfo in the constructor.
     */
    public String getText() {
        return toString();
    }
    public javax.swing.Icon getIcon() {
        return icon;
    }

	/**
	 * A one-character input gets an extra XOR with 0x26, the key's fifth value.
	 */
	private static char[] decodeChars(java.lang.String value) {
char[] buff = value.toCharArray();
if (buff.length == 1)
buff[0] ^= 0x26;
return buff;
}

// XORs each char with a five-byte repeating key
private static java.lang.String decodeString(char[] buff){
for (int i = 0, x = buff.length; i < x; i++) {
                buff[i] = (char) (buff[i] ^ (i % 5 == 0 ? 0x51 : i % 5 == 1 ? 0x78 : i % 5 == 2 ? 0x0b : i % 5 == 3 ? 0x74 : 0x26 ));
            }
return new String(buff).intern();
}
}
