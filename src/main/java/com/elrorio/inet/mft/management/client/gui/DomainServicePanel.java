/*
 * Shows the storage service of one domain: it picks the domain's first DB-store or file-store
 * service descriptor and offers a ServiceCardPanel tab listing the datastore descriptors queried
 * for that domain. serviceDescriptor holds the current value; updateDescriptor copies the
 * selector's choice into it and refreshSelector pushes it back. Add and remove actions are offered
 * both as buttons and as a popup menu. While the panel is alive it is bound in the context to
 * ServicePermissionRequest events and denies other components access to the same descriptor;
 * destroy removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainServicePanel extends IdentifiedItem implements DomainListener {
	private static final String labelKey = decodeString(encodeChars(""));
	private static final String iconResourcePath = decodeString(encodeChars(""));
	private static final String tooltipKey = decodeString(encodeChars(""));
	private static final Icon icon = new ImageIcon(DomainServicePanel.class.getClassLoader().getResource(iconResourcePath), "");
	/**
	 * strings[0] is the layout constraint for the buttons panel and strings[1] is the first
	 * argument to the ServiceCardPanel.
	 */
	private static final String[] strings = new String[] { decodeString(encodeChars("")), decodeString(encodeChars("")) };

	private ServiceDescriptor serviceDescriptor;
	private final ServiceCardPanel descriptorSelector;
	private final Action addAction;
	private final Action removeAction;
	public static boolean flag;

	//- Init -//

	public DomainServicePanel(EventContext context, DomainDescriptor descriptor) {
		super(context, descriptor.getName());
		boolean b = flag;
		serviceDescriptor = findServiceDescriptor(descriptor);
		// The selector's choices are the result of a DescriptorQuery for
		// DatastoreServiceDescriptor within this domain, taken right after dispatch.
		descriptorSelector = new ServiceCardPanel(this.strings[1],
			new StringResource(this.context, labelKey).toString(),
			new StringResource(this.context, tooltipKey).toString(),
			new DescriptorQuery(this.context, descriptor.getName(), DatastoreServiceDescriptor.class).dispatch().getResult(), true);
		descriptorSelector.applyRecommendedBorder();
		addAction = new ServiceSaveAction(this.context, this);
		removeAction = new RemoveServiceAction(this.context, this);
		tabbedPane.addTab(descriptorSelector.toString(), descriptorSelector);
		add(createButtonsPanel(), this.strings[0]);
		// Runs after the tab is added; serviceDescriptor may be null when the domain had no
		// matching service.
		descriptorSelector.setDescriptor(serviceDescriptor);
		// Registers this panel to receive permission requests; destroy() must undo it, or the
		// context keeps a reference to a discarded panel.
		this.context.bind(ServicePermissionRequest.class, this);
		if (b) {
			Event.counter++;
		}
	}

	//- Public -//

	public ServiceDescriptor getServiceDescriptor() {
		return serviceDescriptor;
	}

	public ServiceDescriptor getSelectedDescriptor() {
		// Null signals that the selector's input is not valid, so callers must check for it before
		// saving.
		return descriptorSelector.isCorrect() ? descriptorSelector.getDescriptor() : null;
	}

	public void updateDescriptor() {
		// Copies the selection without the isCorrect check that getSelectedDescriptor applies.
		serviceDescriptor = descriptorSelector.getDescriptor();
	}

	public void refreshSelector() {
		descriptorSelector.setDescriptor(serviceDescriptor);
	}

	public void onPermissionRequest(ServicePermissionRequest event) {
		// Requests coming from this panel itself, or arriving while no descriptor is set, are
		// ignored. For example, if two panels hold equal descriptors and the second one raises a
		// request, the first one denies it.
		if (serviceDescriptor != null && this != event.getComponent()) {
			if (serviceDescriptor.equals(event.getDescriptor())) {
				event.setDenied(new PermissionException(""));
			}
		}
	}

	public void showMenu(Component component, int x, int y) {
		boolean b = flag;
		// A new menu is built on each call; it shares the same Action instances as the buttons, so
		// their enabled state and text stay in step.
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(this.addAction);
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		menu.add(item);
		item = new JMenuItem(this.removeAction);
		item.setFont(item.getFont().deriveFont(Font.PLAIN));
		menu.add(item);
		menu.show(component, x, y);
		if (Event.counter != 0) flag = !b;
	}


	public String getText() {
		return toString();
	}

	public Icon getIcon() {
		return icon;
	}

	//- Extended java.lang.Object -//

	@Override
	public String toString() {
		// The selector's text also serves as the tab title and, through getText, as this item's
		// display text.
		return descriptorSelector.toString();
	}

	//- Extended com.elrorio.inet.mft.management.client.gui.IdentifiedItem -//

	@Override
	public void destroy() {
		// Unbinds before the superclass tears down the rest of the panel.
		context.unbind(ServicePermissionRequest.class, this);
		super.destroy();
	}

	//- Private -//

	private JPanel createButtonsPanel() {
		JButton[] buttons = new JButton[2];
		buttons[0] = new JButton(this.addAction);
		buttons[1] = new JButton(this.removeAction);
		JPanel panel;
		panel = UITools.createButtonsPanel(buttons, 2);
		// The empty border adds 12 pixels above the buttons to separate them from the tabs.
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return panel;
	}

	private ServiceDescriptor findServiceDescriptor(DomainDescriptor domain) {
		// The descriptor types are searched together and the first match is used; when there is no
		// match the result is null.
		ServiceDescriptor[] serviceDescriptors = domain.findServiceDescriptors(new Class[] { DBStoreServiceDescriptor.class, FileStoreServiceDescriptor.class });
		return serviceDescriptors.length > 0 ? serviceDescriptors[0] : null;
	}

	/**
	 * A one-character string is XORed with a fixed constant; every other length passes through
	 * unchanged.
	 */
	private static char[] encodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 16;
		return chars;
	}

	/**
	 * Each character is XORed in place with one of five constants chosen by index modulo 5, and
	 * the result is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (((int) (i % 5) == 0) ? 9 : (((int)(i % 5) == 1) ? 116 : (((int) (i % 5) == 2)? 13 : (((int)(i % 5) == 3) ? 114 : 16)))));
		}
		return new String(chars).intern();
	}
}
