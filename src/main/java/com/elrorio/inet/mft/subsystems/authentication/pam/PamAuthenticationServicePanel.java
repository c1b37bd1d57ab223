/*
 * Swing editor for PAM service descriptors with a debug checkbox, a template checkbox with a
 * template combo, and a create button. The combo is filled from AccountTemplatesEvents whose name
 * matches the panel's type, and each refill reselects the template of the last descriptor set.
 * getDescriptor builds a new descriptor from the widgets rather than changing the stored one. The
 * constructor binds to AccountTemplatesEvent and reset unbinds.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceCreateAction;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorEditor2;
import com.elrorio.inet.mft.management.client.gui.TemplateListener2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

class PamAuthenticationServicePanel extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {

    /**
     * Compared with each AccountTemplatesEvent's name, so templates meant for other types are
     * ignored.
     */
    private final String type;
    private final JCheckBox debugCheckBox;
    private final JCheckBox templateCheckBox;
    /**
     * Holds AccountTemplate items, since selectTemplate casts each entry to that type.
     */
    private final JComboBox templateCombo;
    private final JButton actionButton;

    /**
     * Kept so that templates arriving after setDescriptor can still select the right entry.
     */
    private PamAuthenticationServiceDescriptor descriptor;

    PamAuthenticationServicePanel(EventContext context, String type) {
        super(context);

        boolean flag = PamAuthenticationServiceDescriptor.debugFlag;
        Assert.notNull(type);
        this.type = type;

        debugCheckBox = new JCheckBox();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        // The create action receives this panel as its editor.
        actionButton = new JButton(new ServiceCreateAction(this.context, this));

        // Labels, then layout, then event binding, so the widgets are ready before any template
        // event can fill the combo.
        setLabels();
        buildLayout();
        bindEvents();

        if (flag) {
            int ch = Event.counter;
            ++ch;
            Event.counter = ch;
        }
    }

    PamAuthenticationServicePanel(EventContext context, String type, PamAuthenticationServiceDescriptor descriptor) {
        this(context, type);
        // Runs after full construction, so the combo may still be empty; the matching template is
        // then selected when templates arrive.
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        // Uses instanceof, so subclasses are accepted here, unlike the exact class checks in the
        // service managers.
        return descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The template is set only when its checkbox is ticked and an item is selected, and it is
        // read from the item's toString; for example, an unticked box gives null even if the combo
        // shows an item.
        return new PamAuthenticationServiceDescriptor(
                debugCheckBox.isSelected(),
                templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null
        );
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for other descriptor types, so accepts should be
        // checked first.
        this.descriptor = (PamAuthenticationServiceDescriptor) descriptor;
        debugCheckBox.setSelected(this.descriptor.isDebugEnabled());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void reset() {
        // Only unbinds events; the widgets and the stored descriptor keep their state.
        unbindEvents();
    }

    public boolean isCorrect() {
        return true;
    }

    public void onTemplates(AccountTemplatesEvent evt) {
        // Replacing the model drops the current selection, which is why the stored descriptor's
        // template is selected again afterwards.
        if (!type.equals(evt.getName())) {
            return;
        }
        templateCombo.setModel(
                new DefaultComboBoxModel(evt.getTemplates())
        );
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        return labels[8];
    }

    private void bindEvents() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    private void buildLayout() {
        new EnablingController(templateCheckBox, templateCombo);

        // MigLayout takes layout, column and row constraints in that order, here labels 2, 4 and
        // 3.
        setLayout(new MigLayout(labels[2], labels[4], labels[3]));

        // Adds a titled border with no title text.
        setBorder(BorderFactory.createTitledBorder((String) null));

        add(debugCheckBox, labels[0]);
        add(templateCheckBox);
        add(templateCombo, labels[5]);
        add(actionButton, labels[1]);
    }

    private void setLabels() {
        // Label texts are looked up through StringResource in this panel's context, using labels 6
        // and 7 as keys.
        debugCheckBox.setText(
                new StringResource(context, labels[6]).toString()
        );
        templateCheckBox.setText(
                new StringResource(context, labels[7]).toString()
        );
    }

    private void selectTemplate(String name) {
        boolean flag = PamAuthenticationServiceDescriptor.debugFlag;
        int i = 0;
        int j = templateCombo.getItemCount();
        while (i < j) {
            // Matches on getName with equals, so a null name matches nothing; the first match
            // ticks the template box and selects it, for example name b in items a, b selects
            // index 1.
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(name)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            ++i;
            if (flag) {
                break;
            }
        }
        // Reached when there is no match, including an empty combo, and it leaves the template box
        // unticked.
        templateCheckBox.setSelected(false);
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] encodeChars(String s) {
        // Only a one-character input changes, XORed with 0x75, before decodeString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // XORs each character with a five-value rotating key.
    private static String decodeString(char[] chars) {
        // Changes the array in place with a key picked by index mod 5 and returns an interned
        // String.
        int length = chars.length;
        for (int j = 0; length > j; ++j) {
            char ch = chars[j];
            int ch2;
            switch (j % 5) {
                case 0:
                    ch2 = 57;
                    break;
                case 1:
                    ch2 = 14;
                    break;
                case 2:
                    ch2 = 39;
                    break;
                case 3:
                    ch2 = 18;
                    break;
                default:
                    ch2 = 117;
                    break;
            }
            chars[j] = (char) (ch ^ ch2);
        }
        return new String(chars).intern();
    }

    /**
     * Indices 0, 5 and 1 are component constraints, 2 to 4 are the layout constraints, 6 and 7 are
     * resource keys and 8 is the toString value; it is declared after the methods it calls, which
     * is allowed because it calls methods rather than reading other static fields.
     */
    private static final String[] labels = new String[]{
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),};

}
