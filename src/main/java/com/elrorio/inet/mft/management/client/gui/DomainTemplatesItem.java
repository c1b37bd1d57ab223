/*
 * Presents one domain as an item with two tabs, an accounts panel and an object table panel, that
 * share a single account template model. The model is filled from the domain's template service
 * descriptor. The constructor builds that model first, then both panels over it, and adds the
 * panels to the inherited tabbed pane in that order. The popup menu reuses the accounts panel's
 * select and refresh actions. destroy unbinds that panel's listeners before the base cleanup runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainTemplatesItem extends IdentifiedItem {

    /**
     * Shared by every instance; it is loaded once as a class resource when the class is
     * initialized.
     */
    private static final Icon icon;
    static {
        icon = new ImageIcon(DomainTemplatesItem.class.getResource(xorDecode(toXorChars(""))), "");
    }

    /**
     * Kept as a field because the popup menu takes its actions from this panel and destroy must
     * unbind its listeners.
     */
    private final AccountsPanel accountsTab;
    private final ObjectTablePanel logTab;


    public DomainTemplatesItem(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        // Built before either panel so that both tabs are constructed over the same model
        // instance.
        AccountTemplateModel model = createTemplateList(descriptor);
        accountsTab = new AccountsPanel(context, descriptor.getName(), model);
        logTab = new ObjectTablePanel(context, descriptor.getName(), model);
        // Each tab takes its title from its panel's toString.
        tabbedPane.addTab(accountsTab.toString(), accountsTab);
        tabbedPane.addTab(logTab.toString(),      logTab);
    }


    public void showMenu(Component parent, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem teItem = new JMenuItem(accountsTab.getSelectAction());
        // deriveFont(Font.PLAIN) keeps the item font's family and size but drops any bold or
        // italic style.
        teItem.setFont(teItem.getFont().deriveFont(Font.PLAIN));
        menu.add(teItem);

        menu.addSeparator();

        JMenuItem terItem = new JMenuItem(accountsTab.getRefreshAction());
        terItem.setFont(terItem.getFont().deriveFont(Font.PLAIN));
        menu.add(terItem);

        // A new menu is built on every call, so it always wraps the accounts panel's current
        // actions; it is shown at x, y relative to parent.
        menu.show(parent, x, y);
    }

    /**
     * Returns the class-wide text constant, not the domain name passed to the superclass
     * constructor.
     */
    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public void destroy() {
        // The accounts panel's listeners are unbound before the base class tears the item down.
        accountsTab.unbindListeners();
        super.destroy();
    }


    private AccountTemplateModel createTemplateList(DomainDescriptor descriptor) {
        AccountTemplateModel model = new AccountTemplateModel(context);
        // The result is cast, so a descriptor of any other type registered under this class would
        // fail here with ClassCastException.
        AccountTemplateServiceDescriptor service =
                (AccountTemplateServiceDescriptor) descriptor.findServiceDescriptor(AccountTemplateServiceDescriptor.class);
        // A domain without a template service still yields a model: a default-constructed
        // descriptor supplies the template list instead.
        if( service == null ) {
            service = new AccountTemplateServiceDescriptor();
        } // if
        model.setTemplates(service.getTemplates());
        return model;
    }


    /**
     * Label shared by all instances and returned by toString; it does not depend on the
     * descriptor.
     */
    private static final String text = xorDecode(toXorChars(""));

    // Decodes the obfuscated string constants of this class.
    private static char[] toXorChars(String text) {
        char[] buffer = text.toCharArray();
        // Only single-character input gets this extra XOR, on top of the index-0 key applied in
        // xorDecode; longer input passes through unchanged.
        if( buffer.length == 1 ) {
            buffer[0] ^= 0x49;
        } // if
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for( int index = 0, limit = buffer.length; index < limit; index++ ) {
            // The key cycles through five values by index modulo 5, for example index 7 gives 7 %
            // 5 = 2 and so 0x2E.
            buffer[index] ^= ((index % 5) == 0 ? 0x78 :
                                     (index % 5) == 1 ? 0x3A :
                                     (index % 5) == 2 ? 0x2E :
                                     (index % 5) == 3 ? 0x03 : 0x49);
        } // for
        // Interning makes equal decoded strings share one instance.
        return new String(buffer).intern();
    }

}
