/*
 * Builds and runs a modal Swing dialog for editing an account template, with five tabs (general,
 * access, resources, quota and administration) and OK, Cancel and Help buttons. The constructor
 * creates every control, links check boxes to the controls they govern, lays out the tabs through
 * buildContent and applies localized texts. It then fills the form from the default template.
 * loadTemplate copies an AccountTemplate into the controls, and buildTemplate reads them back into
 * a new one, converting quota megabytes and days to bytes and milliseconds and back. onOk hides
 * the dialog only after validateInput passes, and cancel marks it cancelled, so a caller checks
 * isCancelled before using buildTemplate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.variable.TextComponentTarget;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableEditor;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableProvider;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableRegistry;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableResolver;
import com.elrorio.inet.mft.subsystems.gui.vfs.VfsEntryBrowser;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFileListPanel;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Package-private and final, so only classes in this package create it. Each instance holds one
 * edit session, and its controls are final fields built once in the constructor.
 */
final class AccountTemplateDialog extends JDialog
{

    // Constants

    private static final String[] labels;
    /**
     * Fixed at 550 by 550 pixels in the static initializer. initWindow applies this size and makes
     * the dialog non-resizable, so all five tabs must fit inside it.
     */
    private static final Dimension DEFAULT_SIZE;
    private static final String DATE_PATTERN;
    /**
     * Equals 2^20 bytes. createQuota multiplies spinner megabytes by it, and loadTemplate divides
     * quota bytes by it with long division, so 1,500,000 bytes load back as 1 MB.
     */
    private static final int BYTES_PER_MB = 1048576;

    // Data

    private final EventContext context;
    /**
     * Kept so that loadTemplate can turn a template's group name back into the Group object that
     * groupCombo holds, through findGroup.
     */
    private final Group[] groups;

    // Controls

    // Header panel
    private final JLabel titleLabel;

    // General panel
    private final JLabel nameLabel;
    private final JTextField nameField;

    // Access panel
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerCheck;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheck;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheck;
    private final JComboBox groupCombo;
    private final JLabel bindedKeysLabel;
    private final SelectableList bindedKeysList;
    private final JCheckBox enabledCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox passwordChangeCheck;
    private final JCheckBox emailTransferCheck;
    private final JCheckBox phoneAuthCheck;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel extensionLabel;
    private final JTextField extensionField;

    // Resources panel
    private final VirtualFileListPanel resourcesPanel;

    // Quota panel
    private final JCheckBox uploadsQuotaCheck;
    private final IntegerSpinner uploadsMbSpinner;
    private final JLabel uploadsMbLabel;
    private final IntegerSpinner uploadsDaysSpinner;
    private final JLabel uploadsDaysLabel;
    private final JCheckBox downloadsQuotaCheck;
    private final IntegerSpinner downloadsMbSpinner;
    private final JLabel downloadsMbLabel;
    private final IntegerSpinner downloadsDaysSpinner;
    private final JLabel downloadsDaysLabel;
    private final JCheckBox transfersQuotaCheck;
    private final IntegerSpinner transfersMbSpinner;
    private final JLabel transfersMbLabel;
    private final IntegerSpinner transfersDaysSpinner;
    private final JLabel transfersDaysLabel;

    // Administration panel
    private final JCheckBox administrationCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox allowGroupAssignmentCheck;
    private final JCheckBox allowResourceMappingCheck;
    private final JCheckBox restrictDirCheck;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheck;
    private final JCheckBox allowSetPhoneAuthCheck;

    // Tabs, buttons and variables
    private final JTabbedPane tabbedPane;
    private final JButton browseButton;
    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton helpButton;
    /**
     * Supplies the variable text that insertVariable puts into the last recorded text target.
     */
    private final VariableResolver variableResolver;

    // Helpers

    private boolean cancelled;
    /**
     * Holds the text component most recently recorded by updateFocusTarget. It is null when the
     * recorded component was not a text component, and then insertVariable inserts nothing.
     */
    private VariableEditor focusedTarget;

    /**
     * Changes the given array in place, XOR-ing each character with one of five fixed keys chosen
     * by its index modulo 5, so the key pattern repeats every five characters. The caller's array
     * is altered and is not meant for reuse.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i%5) {
                case 0:
                    chars[i] ^= 62;
                    break;
                case 1:
                    chars[i] ^= 39;
                    break;
                case 2:
                    chars[i] ^= 61;
                    break;
                case 3:
                    chars[i] ^= 67;
                    break;
                default:
                    chars[i] ^= 98;
                    break;
            }
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Returns the characters of s for xorDecode. Only a one-character string is flipped with 'b'
     * here; longer and empty strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'b';
        }
        return chars;
    }


    // Constructor

    public AccountTemplateDialog(EventContext context, String[] names, Group[] groups, String[] bindedKeys, String[] roots) throws Throwable {
        // Builds every control, wires its enabling rules and layout, then loads the default
        // template. names fills the owner combo, groups fills the group combo, bindedKeys fills
        // the selectable key list and roots limits the resource browser. An empty names or groups
        // array disables the matching check box and combo.
        super();

        // Loaded before the quota controls are built, because its failover setting decides whether
        // those controls can be used.
        final ClientOptions options = ClientOptions.load(context);

        this.context = context;
        this.groups = groups;

        // Create header panel
        titleLabel = new JLabel();

        // Create general panel
        nameLabel = new JLabel();
        nameField = new JTextField();

        // Create access panel
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox(names);
        // Created only for its effect of linking the check box to the combo; no reference to it is
        // kept.
        new EnablingController(ownerCheck, ownerCombo);
        // With no owner names, the check is cleared and both controls are disabled, so
        // buildTemplate then stores the empty string as owner.
        if (names.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheck = new JCheckBox();
        // The model has no lower or upper bound, starts at the current date and steps by one day
        // of the year. DATE_PATTERN sets how the date is shown.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, DATE_PATTERN));
        groupCheck = new JCheckBox();
        groupCombo = new JComboBox(groups);
        // Same rule as for owners: with no groups, the group choice is cleared and disabled, so
        // validateInput then requires at least one resource.
        if (groups.length == 0) {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        bindedKeysLabel = new JLabel();
        bindedKeysList = new SelectableList(bindedKeys, false);
        // Created for its effect on the list; the instance is not kept.
        new SelectableListListener(bindedKeysList);
        enabledCheck = new JCheckBox();
        securedCheck = new JCheckBox();
        passwordChangeCheck = new JCheckBox();
        emailTransferCheck = new JCheckBox();
        phoneAuthCheck = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        extensionLabel = new JLabel();
        extensionField = new JTextField(7);

        // Create resources panel
        resourcesPanel = new VirtualFileListPanel(new VfsEntryBrowser(roots, ReplacerFactory.errorLabels));

        // Create quota panel
        uploadsQuotaCheck = new JCheckBox();
        // Holds megabytes, which createQuota multiplies by BYTES_PER_MB. loadTemplate sets this
        // spinner to 1000 when the template has no uploads quota.
        uploadsMbSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsMbLabel = new JLabel();
        uploadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsDaysLabel = new JLabel();
        new EnablingController(uploadsQuotaCheck, uploadsMbSpinner, uploadsDaysSpinner);
        // Without failover enabled in ClientOptions, the uploads controls are disabled.
        // loadTemplate can still set the check's selection, and buildTemplate reads isSelected
        // regardless of the enabled state, so a loaded quota survives a rebuild.
        if (!options.isFailoverEnabled()) {
            uploadsQuotaCheck.setEnabled(false);
            uploadsMbSpinner.setEnabled(false);
            uploadsDaysSpinner.setEnabled(false);
        }
        downloadsQuotaCheck = new JCheckBox();
        downloadsMbSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsMbLabel = new JLabel();
        downloadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsDaysLabel = new JLabel();
        new EnablingController(downloadsQuotaCheck, downloadsMbSpinner, downloadsDaysSpinner);
        // The same failover rule applies to the downloads quota controls.
        if (!options.isFailoverEnabled()) {
            downloadsQuotaCheck.setEnabled(false);
            downloadsMbSpinner.setEnabled(false);
            downloadsDaysSpinner.setEnabled(false);
        }
        transfersQuotaCheck = new JCheckBox();
        transfersMbSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersMbLabel = new JLabel();
        transfersDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersDaysLabel = new JLabel();
        new EnablingController(transfersQuotaCheck, transfersMbSpinner, transfersDaysSpinner);
        // The same failover rule applies to the transfers quota controls.
        if (!options.isFailoverEnabled()) {
            transfersQuotaCheck.setEnabled(false);
            transfersMbSpinner.setEnabled(false);
            transfersDaysSpinner.setEnabled(false);
        }
        // Puts the upload and download checks in one group and the transfers check in the other.
        // Only the side effects of this constructor on those checks matter, since no reference is
        // kept.
        new BoxController(new JCheckBox[] {
            uploadsQuotaCheck, downloadsQuotaCheck
        }, new JCheckBox[] {
            transfersQuotaCheck
        });

        // Create administration panel
        administrationCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        // Bounds of 1 to 1000 owned accounts. buildTemplate stores this value only when
        // maxOwnedCheck is selected.
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        allowGroupAssignmentCheck = new JCheckBox();
        allowResourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The action is given the directory chooser from createFileChooser and restrictDirField.
        // Its mnemonic is the first character of a localized string, so that string must not be
        // empty, or charAt(0) throws.
        browseButton = new JButton(new FileChooserAction(new StringResource(context, labels[64]).toString(),
            new StringResource(context, labels[65]).toString().charAt(0),
            createFileChooser(), restrictDirField));
        shareQuotasCheck = new JCheckBox();
        allowSetPhoneAuthCheck = new JCheckBox();

        // Create button panel
        tabbedPane = new JTabbedPane();
        okButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();

        variableResolver = new VariableProvider(new VariableRegistry());

        // Must come after every control exists, because buildContent and applyLabels use all of
        // the fields.
        initWindow();

        // Gives every control a defined state before the caller sees the dialog. The name is then
        // cleared, so the user must type one, which validateInput enforces.
        loadTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);
        nameField.setText("");
    }

    public AccountTemplateDialog(EventContext context, String[] ownerNames, Group[] groups, String[] bindedKeys, String[] roots,
                                 AccountTemplate template)
    throws Throwable
    {
        // Runs the full setup, including loading the default template, before the given template
        // is applied on top of it.
        this(context, ownerNames, groups, bindedKeys, roots);
        // loadTemplate does not clear the expiration check when the template has no date, so in
        // that case the expiration state from the default template remains.
        loadTemplate(template);
        // The name cannot be changed while an existing template is being edited.
        nameField.setEditable(false);
    }

    // Queries

    public AccountTemplate buildTemplate() {
        // Reads the controls into a new AccountTemplate named from nameField, with the resource
        // panel's files. Unchecked optional parts become null, except the owner, which becomes the
        // empty string. When DirectoryLookup.stopAfterFirst is true, the group, phone and
        // administration set below are cleared again right after being set.
        boolean loop = DirectoryLookup.stopAfterFirst;

        AccountTemplate template = new AccountTemplate(nameField.getText(), resourcesPanel.getFiles());
        template.setUsername(usernameField.getText());
        template.setExpirationDate(expirationCheck.isSelected() ? (Date)expirationSpinner.getValue() : null);
        template.setOwner(ownerCheck.isSelected() ? (String)ownerCombo.getSelectedItem() : "");
        // The item count check keeps an empty combo's null selection from being cast and
        // dereferenced.
        if (groupCheck.isSelected() && groupCombo.getItemCount() > 0) {
            template.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
            if (loop) {
                template.setGroupName(null);
            }
        } else {
            template.setGroupName(null);
        }
        // toStringArray casts each selected key to String, so the list must hold only strings.
        template.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
        template.setSecured(securedCheck.isSelected());
        template.setEnabled(enabledCheck.isSelected());
        template.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        template.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        template.setEmailAddress(emailField.getText());
        template.setUsePhoneAuthentication(phoneAuthCheck.isSelected());
        // A phone is stored only when both code and number pass StringTools.isValidString. The
        // extension is copied as typed and may be empty.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            template.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), extensionField.getText()));
            if (loop) {
                template.setPhone(null);
            }
        } else {
            template.setPhone(null);
        }
        // For example, 10 MB over 2 days calls createQuota(10, 2), giving a Quota of 10,485,760
        // bytes and 172,800,000 milliseconds.
        template.setUploadsQuota(uploadsQuotaCheck.isSelected() ? createQuota(uploadsMbSpinner.getLongValue(), uploadsDaysSpinner.getLongValue()) : null);
        template.setDownloadsQuota(downloadsQuotaCheck.isSelected() ? createQuota(downloadsMbSpinner.getLongValue(), downloadsDaysSpinner.getLongValue()) : null);
        template.setTransfersQuota(transfersQuotaCheck.isSelected() ? createQuota(transfersMbSpinner.getLongValue(), transfersDaysSpinner.getLongValue()) : null);
        // When the administration check is clear, none of these sub-settings are read, and the
        // template gets no administration at all.
        if (administrationCheck.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheck.isSelected());
            // An unchecked limit is stored as null rather than as a count.
            administration.setMaxOwnedCount(maxOwnedCheck.isSelected() ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(allowGroupAssignmentCheck.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheck.isSelected());
            administration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheck.isSelected());
            administration.setAllowSetPhoneAuth(allowSetPhoneAuthCheck.isSelected());
            template.setAdministration(administration);
            // This is the usual exit for an administered template; falling through clears the
            // administration again.
            if (!loop) {
                return template;
            }
        }

        // Reached when administration is off, or when the flag prevented the early return.
        template.setAdministration(null);
        return template;
    }

    /**
     * Copies a template into the controls, mirroring buildTemplate. It only sets controls, so a
     * second call overwrites the form, as the second constructor relies on. Quotas are shown in
     * whole megabytes and whole days, truncated. A missing quota resets its spinners to 1000 MB
     * and 1 day.
     */
    public void loadTemplate(AccountTemplate template) {
        boolean loop = DirectoryLookup.stopAfterFirst;

        nameField.setText(template.getName());
        usernameField.setText(template.getUsername());
        // Owner is checked only for a valid name and a non-empty combo. On a non-editable combo,
        // setSelectedItem leaves the selection unchanged when the name is not in the list.
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
            if (loop) {
                ownerCheck.setSelected(false);
            }
        } else {
            ownerCheck.setSelected(false);
        }
        // There is no else branch, so a template without a date leaves the expiration check and
        // spinner as they were.
        if (template.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }
        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheck.setSelected(true);
            // findGroup returns the empty string when no group matches. That value is not in the
            // combo's list, so the combo keeps its previous selection.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
            if (loop) {
                groupCheck.setSelected(false);
            }
        } else {
            groupCheck.setSelected(false);
        }
        String[] bindedKeys = template.getBindedKeys();
        // A null key array is passed on as an empty array instead.
        bindedKeysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);
        enabledCheck.setSelected(template.isEnabled());
        securedCheck.setSelected(template.isSecured());
        passwordChangeCheck.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheck.setSelected(template.isUsePhoneAuthentication());
        emailField.setText(template.getEmailAddress());
        phoneCodeField.setText(template.getPhone() != null ? template.getPhone().getCode() : "");
        phoneNumberField.setText(template.getPhone() != null ? template.getPhone().getNumber() : "");
        extensionField.setText(template.getPhone() != null ? template.getPhone().getExtension() : "");
        // Null resources load as an empty list.
        resourcesPanel.setFiles(template.getResources() != null ? template.getResources() : new VirtualFileDescriptor[0]);
        uploadsQuotaCheck.setSelected(template.getUploadsQuota() != null);
        // For example, 15,728,640 bytes show as 15 MB and a reset period of 172,800,000 ms shows
        // as 2 days. Partial megabytes or days are dropped by the long division, so loading and
        // rebuilding can lower a quota.
        uploadsMbSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getBytes()/BYTES_PER_MB : 1000L);
        uploadsDaysSpinner.setLongValue(template.getUploadsQuota() != null ? template.getUploadsQuota().getResetPeriod()/86400000L : 1L);
        downloadsQuotaCheck.setSelected(template.getDownloadsQuota() != null);
        downloadsMbSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getBytes()/BYTES_PER_MB : 1000L);
        downloadsDaysSpinner.setLongValue(template.getDownloadsQuota() != null ? template.getDownloadsQuota().getResetPeriod()/86400000L : 1L);
        transfersQuotaCheck.setSelected(template.getTransfersQuota() != null);
        transfersMbSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getBytes()/BYTES_PER_MB : 1000L);
        transfersDaysSpinner.setLongValue(template.getTransfersQuota() != null ? template.getTransfersQuota().getResetPeriod()/86400000L : 1L);
        DomainAdministration administration = template.getAdministration();
        // Sub-settings are loaded only when an administration is present. Without one, they keep
        // their current values and only the master check is cleared.
        if (administration != null) {
            administrationCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
                if (loop) {
                    maxOwnedCheck.setSelected(false);
                }
            } else {
                maxOwnedCheck.setSelected(false);
            }
            allowGroupAssignmentCheck.setSelected(administration.isAllowGroupAssignment());
            allowResourceMappingCheck.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
                if (loop) {
                    restrictDirCheck.setSelected(false);
                }
            } else {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(administration.isShareQuotas());
            allowSetPhoneAuthCheck.setSelected(administration.isAllowSetPhoneAuth());
            // This is the usual exit after an administration is loaded; otherwise the master check
            // is cleared below.
            if (!loop) {
                return;
            }
        }
        administrationCheck.setSelected(false);
    }

    /**
     * Requires a non-empty name, and either a selected group or at least one listed resource. On
     * the first failed check it shows a Notification with the exception's message, moves focus to
     * the failing component (nameField or groupCheck) and returns false.
     */
    public boolean validateInput() {
        try {
            ComponentVerifier.notEmpty(nameField, labels[63]);
            ComponentVerifier.isTrue(groupCheck.isSelected() || resourcesPanel.getFiles().length > 0, groupCheck, labels[62]);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, labels[61], ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * True after cancel and false after a successful onOk. Before either happens it is false, the
     * field's default.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public String toString() {
        // Returns the localized dialog name, so converting the dialog to a string yields that text
        // instead of component details.
        return new StringResource(context, labels[59]).toString();
    }

    // Helpers

    private Quota createQuota(long mb, long days) {
        // Converts megabytes to bytes and days to milliseconds (86,400,000 per day) in long
        // arithmetic. At the 1,000,000 MB bound the byte count is about 1.05e12, well inside the
        // long range.
        return new Quota(mb*BYTES_PER_MB, days*86400000L);
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, labels[60]).toString());
        // Restricted to directories because the chosen path fills restrictDirField.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void onCancel() {
        cancel();
    }

    private void onOk() {
        // Invalid input keeps the dialog open with focus on the offending field. Only valid input
        // clears cancelled and hides the dialog, which returns a caller blocked in the modal
        // setVisible(true).
        if (validateInput()) {
            cancelled =false;
            setVisible(false);
        }
    }

    /**
     * Hides the dialog without validation and marks the session cancelled, so a caller ignores
     * what buildTemplate would return.
     */
    private void cancel() {
        cancelled = true;
        setVisible(false);
    }

    /**
     * Asks the resolver for a variable with ReplacerFactory.sysLabels, wraps it with
     * ReplacerFactory.wrap and inserts it into the recorded text target. With no target nothing is
     * inserted, and any exception leaves the text unchanged.
     */
    private void insertVariable() {
        try {
            String variable = variableResolver.resolve(ReplacerFactory.sysLabels);
            if (focusedTarget != null) {
                focusedTarget.insert(ReplacerFactory.wrap(variable));
            }
        } catch (Exception ex) {
        }
    }

    private void updateFocusTarget(FocusEvent e) {
        // Uses the other party in the focus change, not the event's own source, as the insertion
        // target. A non-text component clears the target.
        Component component = e.getOppositeComponent();
        focusedTarget = (component instanceof JTextComponent) ? new TextComponentTarget((JTextComponent)component) : null;
    }

    private void initWindow() {
        setContentPane(buildContent());
        // The window's own close does nothing here; the close request goes to WindowCloseAdapter
        // instead of hiding the dialog directly.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        // A modal dialog makes setVisible(true) block the caller until onOk or cancel hides it.
        setModal(true);
        setResizable(false);
        setSize(DEFAULT_SIZE);
        setLocationRelativeTo(null);
        // Applied last, once buildContent has created every panel and control.
        applyLabels();
    }

    private Container buildContent() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));

        // labels[0], labels[4] and labels[6] are the BorderLayout constraints for the header, the
        // tabs and the buttons.
        panel.add(buildHeaderPanel(), labels[0]);
        // The order of these calls sets the tab indices: general, access, resources, quota and
        // administration.
        tabbedPane.addTab(new StringResource(context, labels[7]).toString(), buildGeneralPanel());
        tabbedPane.addTab(new StringResource(context, labels[2]).toString(), buildAccessPanel());
        tabbedPane.addTab(new StringResource(context, labels[5]).toString(), resourcesPanel);
        tabbedPane.addTab(new StringResource(context, labels[1]).toString(), buildQuotaPanel());
        tabbedPane.addTab(new StringResource(context, labels[3]).toString(), buildAdministrationPanel());
        tabbedPane.setBorder(UITools.createDataBorder());
        panel.add(tabbedPane, labels[4]);
        panel.add(buildButtonPanel(), labels[6]);
        return panel;
    }

    private JPanel buildHeaderPanel() {
        // Left-aligned, with 12-pixel horizontal and vertical gaps, on a white background.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(titleLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent buildGeneralPanel() {
        // The three MigLayout arguments are the layout, column and row constraints, all taken from
        // labels.
        JPanel panel = new JPanel(new MigLayout(labels[14], labels[10], labels[13]));
        panel.add(nameLabel);
        panel.add(nameField, labels[66]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildAccessPanel() {
        // These two controllers are created when the panel is built rather than in the
        // constructor. Each one links a check box to the control it governs.
        new EnablingController(groupCheck, groupCombo);
        new EnablingController(expirationCheck, expirationSpinner);

        JPanel panel = new JPanel(new MigLayout(labels[14], labels[10], labels[13]));
        panel.add(usernameLabel);
        panel.add(usernameField, labels[9]);
        panel.add(ownerCheck);
        panel.add(ownerCombo, labels[16]);
        panel.add(bindedKeysLabel, labels[12]);
        panel.add(new JScrollPane(bindedKeysList), labels[11]);
        panel.add(emailLabel);
        panel.add(emailField, labels[9]);
        panel.add(phoneLabel);
        panel.add(phoneCodeField, labels[8]);
        panel.add(phoneNumberField);
        panel.add(extensionLabel);
        panel.add(extensionField, labels[16]);
        panel.add(groupCheck);
        panel.add(groupCombo, labels[16]);
        panel.add(expirationCheck);
        panel.add(expirationSpinner, labels[16]);
        panel.add(enabledCheck, labels[15]);
        panel.add(passwordChangeCheck);
        panel.add(phoneAuthCheck, labels[16]);
        panel.add(securedCheck, labels[15]);
        panel.add(emailTransferCheck);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[14], labels[17], labels[13]));
        panel.add(uploadsQuotaCheck);
        panel.add(uploadsMbSpinner, labels[8]);
        panel.add(uploadsMbLabel);
        panel.add(uploadsDaysSpinner);
        panel.add(uploadsDaysLabel, labels[16]);
        panel.add(downloadsQuotaCheck);
        panel.add(downloadsMbSpinner, labels[8]);
        panel.add(downloadsMbLabel);
        panel.add(downloadsDaysSpinner);
        panel.add(downloadsDaysLabel, labels[16]);
        panel.add(transfersQuotaCheck);
        panel.add(transfersMbSpinner, labels[8]);
        panel.add(transfersMbLabel);
        panel.add(transfersDaysSpinner);
        panel.add(transfersDaysLabel, labels[16]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildAdministrationPanel() {
        // maxOwnedCheck governs its spinner, and restrictDirCheck governs the field and the browse
        // button.
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        // The master check governs all seven administration sub-checks listed here.
        new EnablingController(administrationCheck, new JComponent[] {
            manageNonOwnedCheck, maxOwnedCheck, allowGroupAssignmentCheck,
            allowResourceMappingCheck, restrictDirCheck, shareQuotasCheck,
            allowSetPhoneAuthCheck
        });
        // The listener is given this dialog so it can react when the master check changes.
        administrationCheck.addItemListener(new AdministrationToggleListener(this));
        JPanel panel = new JPanel(new MigLayout(labels[14], labels[22], labels[13]));
        panel.add(administrationCheck, labels[21]);
        panel.add(manageNonOwnedCheck, labels[21]);
        panel.add(maxOwnedCheck, labels[20]);
        panel.add(maxOwnedSpinner, labels[16]);
        panel.add(allowGroupAssignmentCheck, labels[21]);
        panel.add(allowResourceMappingCheck, labels[21]);
        panel.add(restrictDirCheck, labels[19]);
        panel.add(restrictDirField, labels[18]);
        panel.add(browseButton, labels[16]);
        panel.add(shareQuotasCheck, labels[21]);
        panel.add(allowSetPhoneAuthCheck, labels[21]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[14], labels[23], ""));
        // The OK button's actions go to OwnerActionListener and its focus changes to
        // DomainFocusAdapter, both of which are given this dialog.
        okButton.addActionListener(new OwnerActionListener(this));
        okButton.addFocusListener(new DomainFocusAdapter(this));
        panel.add(okButton);
        cancelButton.addActionListener(new DialogActionListener(this));
        panel.add(cancelButton, labels[24]);
        helpButton.addActionListener(new ActionForwarder(this));
        panel.add(helpButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Sets every visible text from localized resources. Mnemonics take the first character of
     * their resource, so those strings must be non-empty. The three megabyte labels share one key,
     * as do the three day labels.
     */
    private void applyLabels() {
        titleLabel.setText(new StringResource(context, labels[51]).toString());
        nameLabel.setText(new StringResource(context, labels[42]).toString());
        usernameLabel.setText(new StringResource(context, labels[27]).toString());
        ownerCheck.setText(new StringResource(context, labels[31]).toString());
        expirationCheck.setText(new StringResource(context, labels[33]).toString());
        groupCheck.setText(new StringResource(context, labels[39]).toString());
        bindedKeysLabel.setText(new StringResource(context, labels[49]).toString());
        enabledCheck.setText(new StringResource(context, labels[38]).toString());
        securedCheck.setText(new StringResource(context, labels[44]).toString());
        passwordChangeCheck.setText(new StringResource(context, labels[52]).toString());
        emailTransferCheck.setText(new StringResource(context, labels[40]).toString());
        phoneAuthCheck.setText(new StringResource(context, labels[45]).toString());
        emailLabel.setText(new StringResource(context, labels[43]).toString());
        phoneLabel.setText(new StringResource(context, labels[30]).toString());
        extensionLabel.setText(new StringResource(context, labels[57]).toString());
        uploadsQuotaCheck.setText(new StringResource(context, labels[53]).toString());
        uploadsMbLabel.setText(new StringResource(context, labels[28]).toString());
        uploadsDaysLabel.setText(new StringResource(context, labels[34]).toString());
        downloadsQuotaCheck.setText(new StringResource(context, labels[41]).toString());
        downloadsMbLabel.setText(new StringResource(context, labels[28]).toString());
        downloadsDaysLabel.setText(new StringResource(context, labels[34]).toString());
        transfersQuotaCheck.setText(new StringResource(context, labels[29]).toString());
        transfersMbLabel.setText(new StringResource(context, labels[28]).toString());
        transfersDaysLabel.setText(new StringResource(context, labels[34]).toString());
        administrationCheck.setText(new StringResource(context, labels[32]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, labels[58]).toString());
        maxOwnedCheck.setText(new StringResource(context, labels[46]).toString());
        allowGroupAssignmentCheck.setText(new StringResource(context, labels[48]).toString());
        allowResourceMappingCheck.setText(new StringResource(context, labels[36]).toString());
        restrictDirCheck.setText(new StringResource(context, labels[56]).toString());
        shareQuotasCheck.setText(new StringResource(context, labels[55]).toString());
        allowSetPhoneAuthCheck.setText(new StringResource(context, labels[26]).toString());
        okButton.setText(new StringResource(context, labels[37]).toString());
        okButton.setMnemonic(new StringResource(context, labels[47]).toString().charAt(0));
        cancelButton.setText(new StringResource(context, labels[25]).toString());
        cancelButton.setMnemonic(new StringResource(context, labels[54]).toString().charAt(0));
        helpButton.setText(new StringResource(context, labels[50]).toString());
        helpButton.setMnemonic(new StringResource(context, labels[35]).toString().charAt(0));
        // Cancel and Help get equal widths; OK keeps its own width.
        UITools.makeSameWidth(cancelButton, helpButton);
    }

    private void fillRestrictDir() {
        // Fills the restricted directory only when the field is empty, so a typed path is never
        // replaced. When a local root is found it also selects restrictDirCheck; otherwise nothing
        // changes.
        if (restrictDirField.getText().length() == 0) {
            String rootPath = findLocalRootPath();
            if (rootPath != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(rootPath);
            }
        }
    }

    /**
     * Picks the local resource whose virtual path equals PathUtils.separator(), or else the first
     * local one, and skips non-local descriptors. It returns that resource's real path, or null
     * when there is no local resource. For example, local resources /data and / yield the real
     * path of /. With DirectoryLookup.stopAfterFirst true, the loop ends after the first local
     * descriptor.
     */
    private String findLocalRootPath() {
        boolean loop = DirectoryLookup.stopAfterFirst;

        VirtualFileDescriptor[] files = resourcesPanel.getFiles();
        VirtualLocalFileDescriptor localFile = null;
        for (VirtualFileDescriptor file : Arrays.asList(files)) {
            if (!(file instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (localFile == null) {
                localFile = (VirtualLocalFileDescriptor)file;
            }
            if (com.elrorio.inet.vfs.PathUtils.separator().equals(file.getPath())) {
                localFile = (VirtualLocalFileDescriptor)file;
                if (!loop) {
                    break;
                }
            }
            if (loop) {
                break;
            }
        }
        return localFile != null ? localFile.getRealPath() : null;
    }

    /**
     * Linear search by exact name. It returns the empty string rather than null when nothing
     * matches, and loadTemplate passes that to setSelectedItem. With
     * DirectoryLookup.stopAfterFirst true, only the first group is compared.
     */
    private Object findGroup(String groupName, Group[] groups) {
        boolean loop = DirectoryLookup.stopAfterFirst;

        for (Group group : groups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
            if (loop) {
                break;
            }
        }
        return "";
    }

    /**
     * Copies into a new String array of the same length by casting each element, so a non-String
     * element throws ClassCastException. With DirectoryLookup.stopAfterFirst true, only the first
     * element is copied and the rest stay null.
     */
    private String[] toStringArray(Object[] objs) {
        boolean loop = DirectoryLookup.stopAfterFirst;

        String[] strings = new String[objs.length];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (String)objs[i];
            if (loop) {
                break;
            }
        }
        return strings;
    }

    /**
     * This and the static methods below give other classes in the package access to the private
     * handlers, each taking the dialog to act on. invokeOnCancel and invokeCancel both end in
     * cancel.
     */
    static void invokeOnCancel(AccountTemplateDialog accountTemplateDialog)
    {
        accountTemplateDialog.onCancel();
    }

    static void invokeFillRestrictDir(AccountTemplateDialog accountTemplateDialog)
    {
        accountTemplateDialog.fillRestrictDir();
    }

    static void invokeInsertVariable(AccountTemplateDialog accountTemplateDialog)
    {
        accountTemplateDialog.insertVariable();
    }

    static void invokeUpdateFocusTarget(AccountTemplateDialog accountTemplateDialog, FocusEvent focusEvent)
    {
        accountTemplateDialog.updateFocusTarget(focusEvent);
    }

    static void invokeOnOk(AccountTemplateDialog accountTemplateDialog)
    {
        accountTemplateDialog.onOk();
    }

    static void invokeCancel(AccountTemplateDialog accountTemplateDialog)
    {
        accountTemplateDialog.cancel();
    }

    static
    {
        // Fills the 67-entry labels table and the date pattern, each through toXorChars and
        // xorDecode. The entries serve as resource keys, layout constraints and BorderLayout
        // positions. Both must be set before any instance is built, because the constructor and
        // every build method index the table.
        String[] strings = new String[67];
        DATE_PATTERN = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        strings[22] = xorDecode(toXorChars(""));
        strings[23] = xorDecode(toXorChars(""));
        strings[24] = xorDecode(toXorChars(""));
        strings[25] = xorDecode(toXorChars(""));
        strings[26] = xorDecode(toXorChars(""));
        strings[27] = xorDecode(toXorChars(""));
        strings[28] = xorDecode(toXorChars(""));
        strings[29] = xorDecode(toXorChars(""));
        strings[30] = xorDecode(toXorChars(""));
        strings[31] = xorDecode(toXorChars(""));
        strings[32] = xorDecode(toXorChars(""));
        strings[33] = xorDecode(toXorChars(""));
        strings[34] = xorDecode(toXorChars(""));
        strings[35] = xorDecode(toXorChars(""));
        strings[36] = xorDecode(toXorChars(""));
        strings[37] = xorDecode(toXorChars(""));
        strings[38] = xorDecode(toXorChars(""));
        strings[39] = xorDecode(toXorChars(""));
        strings[40] = xorDecode(toXorChars(""));
        strings[41] = xorDecode(toXorChars(""));
        strings[42] = xorDecode(toXorChars(""));
        strings[43] = xorDecode(toXorChars(""));
        strings[44] = xorDecode(toXorChars(""));
        strings[45] = xorDecode(toXorChars(""));
        strings[46] = xorDecode(toXorChars(""));
        strings[47] = xorDecode(toXorChars(""));
        strings[48] = xorDecode(toXorChars(""));
        strings[49] = xorDecode(toXorChars(""));
        strings[50] = xorDecode(toXorChars(""));
        strings[51] = xorDecode(toXorChars(""));
        strings[52] = xorDecode(toXorChars(""));
        strings[53] = xorDecode(toXorChars(""));
        strings[54] = xorDecode(toXorChars(""));
        strings[55] = xorDecode(toXorChars(""));
        strings[56] = xorDecode(toXorChars(""));
        strings[57] = xorDecode(toXorChars(""));
        strings[58] = xorDecode(toXorChars(""));
        strings[59] = xorDecode(toXorChars(""));
        strings[60] = xorDecode(toXorChars(""));
        strings[61] = xorDecode(toXorChars(""));
        strings[62] = xorDecode(toXorChars(""));
        strings[63] = xorDecode(toXorChars(""));
        strings[64] = xorDecode(toXorChars(""));
        strings[65] = xorDecode(toXorChars(""));
        strings[66] = xorDecode(toXorChars(""));
        labels = strings;
        // Assigned last; this is the fixed size that initWindow applies.
        DEFAULT_SIZE = new Dimension(550, 550);
    }
}
