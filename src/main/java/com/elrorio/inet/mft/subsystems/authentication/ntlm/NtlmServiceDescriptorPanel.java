/*
 * Provides a Swing editor for NtlmServiceDescriptor, with text fields for host and domain, a
 * checkbox that enables a template combo box, and a button running ServiceCreateAction. The panel
 * listens on the event context for AccountTemplatesEvent, keeps only events for its ownerId, loads
 * the templates into the combo and reselects the stored descriptor's template. getDescriptor
 * builds a new descriptor from the current field values, and isCorrect checks that host and domain
 * are not empty. reset removes the listener that the constructor registers.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceCreateAction;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorEditor2;
import com.elrorio.inet.mft.management.client.gui.TemplateListener2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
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

import net.miginfocom.swing.MigLayout;

public class NtlmServiceDescriptorPanel extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {

    /**
     * Static initialisation has already filled strings when this instance initializer runs, so
     * strings[1] is available even though it is declared below.
     */
    private final Resources resources = new Resources(getClass().getName() + strings[1]);
    private final String ownerId;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel windowsDomainLabel;
    private final JTextField windowsDomainField;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateCombo;
    private final JButton actionButton;
    private NtlmServiceDescriptor descriptor;
    private static final String[] strings = {decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),
                                                decodeString(xorChars("")),};

    public NtlmServiceDescriptorPanel(EventContext context, String ownerId) {
        super(context);
        boolean flag = NtlmServiceDescriptor.flag;

        Assert.notNull(ownerId);

        this.ownerId = ownerId;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        windowsDomainLabel = new MarkedLabel();
        windowsDomainField = new JTextField();
        accountTemplateCheckBox = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        // The action is given this panel, so it can reach getDescriptor and isCorrect.
        actionButton = new JButton(new ServiceCreateAction(super.context, this));

        // Labels and layout are set up before binding, so every component exists by the time a
        // templates event can arrive.
        applyLabels();
        initLayout();
        bindToContext();

        // Counts panels created while the flag is set.
        if (flag) {
            Event.counter++;
        }
    }

    public NtlmServiceDescriptorPanel(EventContext context, String ownerId, NtlmServiceDescriptor descriptor) {
        this(context, ownerId);
        // Only the stored descriptor is set; the text fields are left as they are, and the
        // template is reselected when onTemplates receives templates.
        this.descriptor = descriptor;
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof NtlmServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // A template name is passed only when the checkbox is ticked and an item is selected;
        // otherwise null is passed, meaning no template. Each call returns a new descriptor.
        return new NtlmServiceDescriptor(hostField.getText(),
                                         windowsDomainField.getText(),
                                         accountTemplateCheckBox.isSelected() && accountTemplateCombo.getSelectedItem() != null
                                         ? accountTemplateCombo.getSelectedItem()
                                                               .toString()
                                         : null);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts tells callers
        // which types fit.
        this.descriptor = (NtlmServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        windowsDomainField.setText(this.descriptor.getWindowsDomain());
        // The selection only succeeds if the combo already holds templates; otherwise the checkbox
        // is cleared.
        selectAccountTemplate(this.descriptor.getAccountTemplate());
    }

    public void reset() {
        unbindFromContext();
    }

    public boolean isCorrect() {
        try {
            // Host is checked first, and the first empty field raises the exception, so only one
            // error is shown at a time.
            ComponentVerifier.notEmpty(hostField, resources.getString(strings[10]));
            ComponentVerifier.notEmpty(windowsDomainField, resources.getString(strings[12]));
        } catch (VerificationException e) {
            e.showError(resources.getString(strings[11]));
            return false;
        }
        return true;
    }

    public void onTemplates(AccountTemplatesEvent event) {
        // Several panels may share one context, so events for another owner are ignored.
        if(!ownerId.equals(event.getName())) {
            return;
        }
        // The whole model is replaced, which drops any earlier selection; that is why the stored
        // template is selected again.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return resources.getString(strings[0]);
    }

    private void bindToContext() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unbindFromContext() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    protected void applyLabels() {
        hostLabel.setText(resources.getString(strings[9]));
        windowsDomainLabel.setText(resources.getString(strings[7]));
        accountTemplateCheckBox.setText(resources.getString(strings[8]));
    }

    private void initLayout() {
        // Built only for its effect on the checkbox and combo; the instance is not kept.
        new EnablingController(accountTemplateCheckBox, accountTemplateCombo);
        setLayout(new BorderLayout());

        add(new JScrollPane(createFieldsPanel()), strings[14]);
        add(createButtonsPanel(), strings[13]);
    }

    private JPanel createFieldsPanel() {
        // Layout constraints are empty, while the column and row constraints come from the string
        // table.
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[5], strings[3]));

        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, strings[2]);
        fieldsPanel.add(windowsDomainLabel);
        fieldsPanel.add(windowsDomainField, strings[2]);
        fieldsPanel.add(accountTemplateCheckBox, strings[4]);
        fieldsPanel.add(accountTemplateCombo, strings[6]);

        return fieldsPanel;
    }

    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        // A 12-pixel top border separates the button row from the fields above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonsPanel;
    }

    private void selectAccountTemplate(String name) {
        boolean flag = NtlmServiceDescriptor.flag;
        // Items are compared in order by template name, and the first match ticks the checkbox and
        // selects that index. For example, with items A and B and name B, index 0 fails and index
        // 1 matches. A null name never matches.
        for (int i = 0, count = accountTemplateCombo.getItemCount(); i < count; i++) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(i)).getName().equals(name)) {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateCombo.setSelectedIndex(i);
                return;
            }
            // While the shared flag is set, only index 0 is compared; in the example above the
            // loop stops there and the checkbox is cleared.
            if (flag) {
                break;
            }
        }
        accountTemplateCheckBox.setSelected(false);
    }

    // Decodes the encoded string constants.
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character input is XORed with 127; other lengths are returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 127);
        }
        return chars;
    }

    /**
     * The key cycles every five characters through '4', 25, 'S', ')' and 127; index 5 wraps back
     * to position 0 and key '4'.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int position = index % 5;
            char key = (char) (position != 0 ? position != 1 ? position != 2 ? position != 3 ? 127 : ')' : 'S' : 25 : '4');
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
