/*
 * Provides a Swing form for editing a database store service descriptor, with fields for URL,
 * username, password and password confirmation, and one action button. The constructor builds the
 * components, fills the label texts from context string resources, and lays out a scrolled field
 * panel above a button panel. setDescriptor copies a descriptor into the fields, and getDescriptor
 * builds a new descriptor from the current text. isCorrect validates the input, shows a
 * notification for the first failure and moves focus to the failing component. accepts tells
 * callers which descriptor type setDescriptor can take.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class DBStoreConfigPanel extends JPanel implements ServiceDescriptorEditor2 {
    
    /**
     * Label resource keys, resolved through StringResource against the context in initLabels.
     */
    private static final String urlLabelKey = unscramble(scramble(""));
    private static final String usernameLabelKey = unscramble(scramble(""));
    private static final String passwordLabelKey = unscramble(scramble(""));
    private static final String confirmLabelKey = unscramble(scramble(""));

    /**
     * Keys used in isCorrect: the title for the error notification and one message per validation
     * rule.
     */
    private static final String errorTitleKey = unscramble(scramble(""));
    private static final String urlRequiredMessageKey = unscramble(scramble(""));
    private static final String usernameRequiredMessageKey = unscramble(scramble(""));
    private static final String passwordMismatchMessageKey = unscramble(scramble(""));

    /**
     * The context shared by the action button, the string resource lookups and the error
     * notifications.
     */
    private final EventContext context;
    
    /**
     * The URL and username labels are MarkedLabel instances, while the two password labels are
     * plain JLabels.
     */
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    /**
     * The button's action is built from both the context and this panel.
     */
    private final JButton actionButton;


    public DBStoreConfigPanel(EventContext context) {
        boolean flagged = AbstractEventHandlerBase.flowFlag;
        // A null context is rejected here, before any component or resource lookup uses it.
        Assert.notNull(context);
        this.context = context;

        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        actionButton = new JButton(new ServiceDescriptorAction(this.context, this));

        // initLabels needs the label objects created above. layoutComponents needs every field and
        // the button to exist, because it adds them to panels.
        initLabels();
        layoutComponents();
        if (flagged) {
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
    }

    /**
     * Builds an empty form first, then fills it from the descriptor.
     */
    public DBStoreConfigPanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        this(context);
        setDescriptor(descriptor);
    }

    /**
     * setDescriptor casts without checking, so callers should test a descriptor here before
     * passing it in.
     */
    public boolean accepts(ServiceDescriptor provider) {
        return provider instanceof DBStoreServiceDescriptor;
    }

    /**
     * Returns a new descriptor on each call, built from the live field text. The confirmation
     * field is not read here, so matching passwords are checked only by isCorrect.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBStoreServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()));
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // A descriptor of another type throws ClassCastException here. A null descriptor passes
        // the cast and then fails on getUrl.
        DBStoreServiceDescriptor dbStoreDescriptor = (DBStoreServiceDescriptor) descriptor;
        urlField.setText(dbStoreDescriptor.getUrl());
        usernameField.setText(dbStoreDescriptor.getUsername());
        passwordField.setText(dbStoreDescriptor.getPassword());
        // The password is copied into the confirmation field as well, so a freshly loaded
        // descriptor passes the mismatch check in isCorrect.
        confirmField.setText(dbStoreDescriptor.getPassword());
    }

    public void reset() {
    }

    /**
     * The checks run in order: URL, then username, then password match. The first failure throws
     * and skips the rest, so only one message appears. For example, an empty URL together with
     * mismatched passwords reports only the URL message.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, urlRequiredMessageKey);
            ComponentVerifier.notEmpty(usernameField, usernameRequiredMessageKey);
            // Arrays.equals compares the character contents. Two empty password fields count as a
            // match.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField, passwordMismatchMessageKey);
            return true;
        } catch (VerificationException e) {
            final Notification notification = new Notification(context, errorTitleKey, e.getMessage());
            notification.show();
            // Focus goes to the component carried by the exception, so the user lands on the field
            // that failed.
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns the third resources entry, resolved once in the static initializer.
        return resources[2];
    }

    private void initLabels() {
        // Each label text is a context lookup of its key, turned into text by
        // StringResource.toString.
        urlLabel.setText(new StringResource(context, urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());

        // A BorderLayout holds the scrolled fields and the button panel. Their positions come from
        // the first two resources entries, used as constraint strings.
        add(new JScrollPane(createFieldsPanel()), resources[0]);
        add(createButtonPanel(), resources[1]);
    }

    private JPanel createFieldsPanel() {
        final StandardPanel panel = new StandardPanel();
        panel.addTextField(urlLabel, urlField);
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // A buttons panel holding the single action button, with a 12-pixel empty top border that
        // separates it from the fields.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Filled in the static block and read by layoutComponents and toString.
     */
    private static final String[] resources;
    static {
        resources = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};
    }
    /**
     * Copies the string into a new array. Only a one-character string is XORed with a constant;
     * any other length is returned unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'r';
        }
        return chars;
    }

    // decodes an XOR-encoded string
    private static String unscramble(char[] store) {
        // XORs each character in place with one of five keys, chosen by the index modulo 5. The
        // result is interned, so equal strings share one instance.
        for (int i = 0; i < store.length; i++) {
            store[i] ^= (((i % 5) == 0) ? 0x11 :
                         ((i % 5) == 1) ? '<' :
                         ((i % 5) == 2) ? '\u001f' :
                         ((i % 5) == 3) ? '|' : 'r');
        }
        return new String(store).intern();
    }
} // class
