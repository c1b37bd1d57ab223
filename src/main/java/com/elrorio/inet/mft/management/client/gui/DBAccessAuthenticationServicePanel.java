/*
 * Edits a database-access authentication service: a URL field and an optional account template
 * chosen from a combo box, shown above a button row. The panel listens on its event context for
 * AccountTemplatesEvent from its construction until reset, and it fills the combo only from events
 * that carry its own name. setDescriptor loads the fields from a descriptor, while getDescriptor
 * builds a new descriptor from whatever the fields hold at that moment. Because the combo may
 * still be empty when a descriptor is set, the descriptor is kept so that its template can be
 * selected again once templates arrive.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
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
 * The editor of a domain's database-access authentication service: the database's URL and the
 * account template of the accounts it signs in; the counterpart of
 * {@link CustomAuthenticationPanel}.
 */
class DBAccessAuthenticationServicePanel extends ContextPanel implements ServiceDescriptorEditor2, TemplateListener2 {

    // resource keys of the labels, the messages and the title: hidden like those of the sibling
    // authentication panels
    private static final String urlKey = "";
    private static final String templateKey = "";
    private static final String errorTitleKey = "";
    private static final String emptyUrlKey = "";
    private static final String title = "";

    /**
     * Compared with the name of each AccountTemplatesEvent; events carrying any other name are
     * ignored.
     */
    private final String name;
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateCombo;
    private final JButton button;
    /**
     * The last descriptor passed to setDescriptor, or null; onTemplates uses it to select the
     * template again after the combo's contents are replaced.
     */
    private DBAccessAuthenticationServiceDescriptor descriptor;

    public DBAccessAuthenticationServicePanel(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        urlLabel = new MarkedLabel(new StringResource(this.context, urlKey).toString());
        urlField = new JTextField();
        templateCheckBox = new JCheckBox(new StringResource(this.context, templateKey).toString());
        templateCombo = new JComboBox();
        button = new JButton(new ServiceCreateAction(this.context, this));
        layoutComponents();
        // From here until reset the panel receives AccountTemplatesEvent through onTemplates;
        // reset is the only place that unbinds it.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    public DBAccessAuthenticationServicePanel(EventContext context, String name, DBAccessAuthenticationServiceDescriptor descriptor) {
        this(context, name);
        setDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    /**
     * The template name is null when the check box is cleared or nothing is selected, and
     * otherwise the selected item's string form. The URL is taken as typed, even if empty, so
     * callers check isCorrect first.
     */
    public ServiceDescriptor getDescriptor() {
        return new DBAccessAuthenticationServiceDescriptor(urlField.getText(),
                templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null);
    }

    /**
     * The descriptor must be a DBAccessAuthenticationServiceDescriptor, as accepts checks, or this
     * cast throws ClassCastException.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        this.descriptor = (DBAccessAuthenticationServiceDescriptor) descriptor;
        urlField.setText(this.descriptor.getUrl());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void reset() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Only the URL is verified: when it is empty, a notification shows the resource message, focus
     * moves to the failing component and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(urlField, new StringResource(context, emptyUrlKey).toString());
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
        // The whole model is replaced, which drops any selection, so the stored descriptor's
        // template is selected again below.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
            selectTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        return title;
    }

    private void layoutComponents() {
        new EnablingController(templateCheckBox, templateCombo);
        GridBagPanel fields = new GridBagPanel();
        fields.addLine(urlLabel, urlField);
        fields.addLine(templateCheckBox, templateCombo);
        JPanel buttons = UITools.createButtonsPanel(new JButton[] {button}, 2);
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        setLayout(new BorderLayout());
        add(new JScrollPane(fields), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Searches the combo's items, each cast to AccountTemplate, for one whose name equals
     * templateName, and on a match ticks the check box and selects that index. With a null name or
     * an empty combo nothing matches, so the box is cleared. Example: for items A, B and C with
     * templateName B, index 1 is selected.
     */
    private void selectTemplate(String templateName) {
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
