/*
 * An item with an icon, text and popup menu that edits a domain's password rules and also checks
 * passwords at login. The constructor takes the domain's PasswordServiceDescriptor, or a fresh
 * default one if the domain has none, shows it in a PasswordPolicyPanel tab, and binds onLogin to
 * LoginEvent; destroy unbinds it. updateDescriptor copies the panel's edits into the held
 * descriptor, and refreshPanel pushes the held descriptor back into the panel. onLogin checks
 * passwords against whichever descriptor is held at that moment.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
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

public class PasswordServicePanel extends IdentifiedItem implements LoginHandler {

//==================================================================================================
// CONSTANTS

    private static final String[] strings = {
        // 0
        decodeString(encodeChars("")),
        // 1
        decodeString(encodeChars("")),
    };

//==================================================================================================
// FIELDS

    private static final Icon icon;
    /**
     * Replaced by updateDescriptor; onLogin and refreshPanel read the current value.
     */
    private PasswordServiceDescriptor passwordDescriptor;
    private final PasswordPolicyPanel descriptorPanel;

    /**
     * Both actions are shared by the popup menu and the button panel.
     */
    private final Action editAction;
    private final Action removeAction;
    public static boolean modified2 = false;

//==================================================================================================
// CONSTRUCTORS

    static {
        // Loaded once for the class and returned to every instance by getIcon.
        icon = new ImageIcon(PasswordServicePanel.class.getResource(decodeString(encodeChars(""))), "");
    }

    public PasswordServicePanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());
        // findPasswordDescriptor never returns null, so the policy panel below always has a
        // descriptor to show.
        passwordDescriptor = (PasswordServiceDescriptor)findPasswordDescriptor(domainDescriptor);
        descriptorPanel = new PasswordPolicyPanel(this.context, passwordDescriptor);
        editAction = new RunTaskAction(this.context, this);
        removeAction = new CommitAction(this.context, this);
        tabbedPane.addTab(descriptorPanel.toString(), descriptorPanel);
        add(createButtonPanel(), strings[1]);
        // From this point on, onLogin runs for every LoginEvent on the context until destroy
        // unbinds it.
        this.context.bind(LoginEvent.class, this);
    }

//==================================================================================================
// PUBLIC METHODS

    @Override
    public void destroy() {
        context.unbind(LoginEvent.class, this);
    }

    public void onLogin(LoginEvent loginEvent) {
        // Only logins whose username equals this item's name are checked; all others return at
        // once.
        if (!loginEvent.getUsername().equals(name)) return;
        try {
            // The checks run in this order and stop at the first failure: length, upper case,
            // lower case, digit, non-alphanumeric. Any BadPasswordException is reported as one
            // PasswordRulesException that lists every rule, not just the one that failed.
            passwordDescriptor.assertLengthValid(loginEvent.getPassword());
            passwordDescriptor.assertUppercaseIncluded(loginEvent.getPassword());
            passwordDescriptor.assertLowercaseIncluded(loginEvent.getPassword());
            passwordDescriptor.assertNumericIncluded(loginEvent.getPassword());
            passwordDescriptor.assertNonAlphaNumericIncluded(loginEvent.getPassword());
            // The history check runs only for flagged events, and it checks against the account
            // carried by the event.
            if (loginEvent.isFlagged())
                passwordDescriptor.assertNotRepeated(loginEvent.getPassword(), loginEvent.getAccount());
        } catch (PasswordServiceDescriptor.BadPasswordException e) {
            loginEvent.failWith(new PasswordRulesException(
                    passwordDescriptor.getMinPasswordLength(),
                    passwordDescriptor.isUppercaseRequired(),
                    passwordDescriptor.isLowercaseRequired(),
                    passwordDescriptor.isNumericRequired(),
                    passwordDescriptor.isNonAlphaNumericRequired()));
        } catch (PasswordServiceDescriptor.PasswordRepeatedException e) {
            // A repeated password is reported together with the configured history length.
            loginEvent.failWith(new RowIndex(
                    passwordDescriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }

//==================================================================================================
// IMPLEMENTATION METHODS

//--------------------------------------------------------------------------------------------------
// FormPanel Methods

    public ServiceDescriptor getDescriptor() {
        // Builds a new descriptor from the panel on every call and leaves the held one unchanged;
        // only updateDescriptor stores it.
        return descriptorPanel.buildDescriptor();
    }

    public void updateDescriptor() {
        passwordDescriptor = (PasswordServiceDescriptor)descriptorPanel.buildDescriptor();
    }

    public void refreshPanel() {
        // Overwrites any unsaved edits in the panel with the held descriptor.
        descriptorPanel.populate(passwordDescriptor);
    }

    public void showMenu(Component component, int x, int y) {
        // A new menu is built on each call. Its items use the same actions as the buttons, so
        // enabling or disabling an action affects both places.
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem mEdit = new JMenuItem(editAction);
        // Forces a plain font instead of the look-and-feel default for menu items.
        mEdit.setFont(mEdit.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(mEdit);

        JMenuItem mRemove = new JMenuItem(removeAction);
        mRemove.setFont(mRemove.getFont().deriveFont(Font.PLAIN));
        popupMenu.add(mRemove);

        popupMenu.show(component, x, y);
    }

    public String getText() {
        // Gives the same text as toString.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

//--------------------------------------------------------------------------------------------------
// Object Methods

    @Override
    public String toString() {
        // The label is the first entry of the string table.
        return strings[0];
    }

//==================================================================================================
// PRIVATE METHODS

    private ServiceDescriptor findPasswordDescriptor(DomainDescriptor domainDescriptor) {
        // Falls back to a new default descriptor when the domain has none, so login checks then
        // use its default rules.
        ServiceDescriptor descriptor = domainDescriptor.findServiceDescriptor(PasswordServiceDescriptor.class);
        return (descriptor != null) ? descriptor : new PasswordServiceDescriptor();
    }

    private JPanel createButtonPanel() {
        JButton bEdit = new JButton(editAction);
        JButton bRemove = new JButton(removeAction);

        JPanel p = UITools.createButtonsPanel(new JButton[]{bEdit, bRemove}, 2);
        // Adds a 12-pixel gap above the buttons and none on the other sides.
        p.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return p;
    }

    /**
     * Changes the input only when it is exactly one character long.
     */
    private static char[] encodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x4B;
        return cs;
    }

    /**
     * XORs each char in place with one of five keys, picked by position modulo 5, and interns the
     * result.
     */
    private static String decodeString(char[] cs) {
        int i = 0;
        for (int l = cs.length; i < l; i++) {
            int r = i % 5;
            cs[i] ^= r == 0 ? 0x4A :
                    r == 1 ? 0x6D :
                            r == 2 ? 0x0F :
                                    r == 3 ? 0x5B :
                                            0x4B;
        }
        return new String(cs).intern();
    }
}
