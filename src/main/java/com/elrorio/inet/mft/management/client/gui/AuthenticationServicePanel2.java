/*
 * Edits one domain's LDAP-access authentication service. setDescriptor copies a descriptor into
 * the fields, getDescriptor builds a new descriptor from them, and isCorrect checks the two
 * required fields. The panel keeps the domain name it was made for. It listens to
 * AccountTemplatesEvent from construction until reset, and only events carrying that name replace
 * its template list. The last descriptor set is kept so that its template can be selected again
 * when a template list arrives after it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The editor of a domain's LDAP-access authentication service: the directory's host and port,
 * whether it is reached over SSL, the pattern of a user's DN, whether an empty password is let
 * through, and the account template of the accounts it signs in.
 */
class AuthenticationServicePanel2 extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {

    // resource keys of the labels, the messages and the title: hidden like those of the sibling
    // authentication panels
    private static final String hostKey = "";
    private static final String portKey = "";
    private static final String sslKey = "";
    private static final String userDNKey = "";
    private static final String emptyPasswordKey = "";
    private static final String templateKey = "";
    private static final String errorTitleKey = "";
    private static final String emptyHostKey = "";
    private static final String emptyUserDNKey = "";
    private static final String title = "";

    /**
     * The domain name. onTemplates compares it with each event's name, so a panel only takes the
     * templates of its own domain.
     */
    private final String name;
    private final JTextField hostField;
    private final PortSpinner portSpinner;
    private final JCheckBox sslCheckBox;
    private final JTextField userDNField;
    private final JCheckBox emptyPasswordCheckBox;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton button;
    /**
     * The last descriptor passed to setDescriptor, null until then. Only its account template is
     * read again, by onTemplates.
     */
    private LDAPAccessAuthenticationServiceDescriptor descriptor;

    public AuthenticationServicePanel2(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        hostField = new JTextField();
        // Ports are limited to 1..65535 and start at the descriptor type's default port.
        portSpinner = new PortSpinner(1L, 65535L, LDAPAccessAuthenticationServiceDescriptor.DEFAULT_PORT);
        sslCheckBox = new JCheckBox(text(sslKey));
        userDNField = new JTextField();
        emptyPasswordCheckBox = new JCheckBox(text(emptyPasswordKey));
        templateCheckBox = new JCheckBox(text(templateKey));
        templateCombo = new JComboBox();
        // The create button's action is given this panel itself.
        button = new JButton(new ServiceCreateAction(this.context, this));
        layoutComponents();
        // Bound after every component exists, because onTemplates fills templateCombo. reset
        // removes this binding.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    public AuthenticationServicePanel2(EventContext context, String name, LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this(context, name);
        // Templates already in the combo are matched now. If the list comes later, onTemplates
        // matches again from the kept descriptor.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof LDAPAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template name is passed only when its box is checked and an item is selected,
        // otherwise null. For example, a checked box over an empty list gives null. Each call
        // makes a new descriptor, so later edits do not change one that was returned earlier.
        return new LDAPAccessAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDNField.getText(),
                templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null,
                sslCheckBox.isSelected(),
                emptyPasswordCheckBox.isSelected());
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type. accepts tells which
        // descriptors this cast takes.
        this.descriptor = (LDAPAccessAuthenticationServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        userDNField.setText(this.descriptor.getUserDNPattern());
        sslCheckBox.setSelected(this.descriptor.getUseSsl());
        emptyPasswordCheckBox.setSelected(this.descriptor.getEmptyPasswordAllowed());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void reset() {
        // After this the panel no longer follows template lists, and nothing in the panel binds it
        // again.
        context.unbind(AccountTemplatesEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // The host is checked before the user DN. When both are empty, only the host message
            // is shown and the host field gets focus. The port is not checked here.
            ComponentVerifier.notEmpty(hostField, text(emptyHostKey));
            ComponentVerifier.notEmpty(userDNField, text(emptyUserDNKey));
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void onTemplates(AccountTemplatesEvent event) {
        if (!name.equals(event.getName()))
            return;
        // The whole model is replaced, which drops the old selection, so the kept descriptor's
        // template is selected again below.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
            selectTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        return title;
    }

    private String text(String key) {
        return new StringResource(context, key).toString();
    }

    private void layoutComponents() {
        new EnablingController(templateCheckBox, templateCombo);
        GridBagPanel fields = new GridBagPanel();
        // MarkedLabel is used for the host and the user DN, the two fields isCorrect requires; the
        // port gets a plain label.
        fields.addLine(new MarkedLabel(text(hostKey)), hostField);
        fields.addLine(new JLabel(text(portKey)), portSpinner);
        fields.addLine(sslCheckBox);
        fields.addLine(new MarkedLabel(text(userDNKey)), userDNField);
        fields.addLine(emptyPasswordCheckBox);
        fields.addLine(templateCheckBox, templateCombo);
        JPanel buttons = UITools.createButtonsPanel(new JButton[] {button}, 2);
        // A 12-pixel top gap separates the button row from the scrolled fields.
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        setLayout(new BorderLayout());
        add(new JScrollPane(fields), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private void selectTemplate(String templateName) {
        // Items are cast to AccountTemplate and compared by name. A null name, an empty list or no
        // match leaves the template box unchecked. For example, a descriptor naming a template
        // that is missing from the list shows as unchecked, and getDescriptor then returns no
        // template.
        for (int i = 0; i < templateCombo.getItemCount(); i++) {
            AccountTemplate template = (AccountTemplate) templateCombo.getItemAt(i);
            if (template.getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        }
        templateCheckBox.setSelected(false);
    }
}
