/*
 * Builds a four-tab Swing form for creating an account, prefilled from an account template, and
 * turns the form back into an Account. The constructor creates every control, ties check boxes to
 * the controls they govern, and builds the tabs through layoutTabs, which also sets all label
 * texts. It then picks a template with findTemplate and copies it into the controls with
 * applyTemplate. Two static package-level hooks let the listener classes reach applyTemplate and
 * fillRestrictDir. isCorrect checks the name and the password confirmation; createAccount reads
 * the controls without checking, storing quotas entered in megabytes and days as bytes and
 * milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.vfs.VfsEntryBrowser;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFileListPanel;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

final class AccountEditorPanel
    extends FormPanel
{

    /**
     * Date format pattern for the expiration spinner's DateEditor, set once in the static block
     * through decodeString.
     */
    private static final String datePattern;

    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Same array that fills groupCombo, so a Group that findGroup finds here is an element the
     * combo can select.
     */
    private final Group[] groups;

    private final JLabel templateLabel;

    /**
     * Lists the templates given to the constructor; a selection change is handled by an
     * AccountTemplateItemListener built with this panel.
     */
    private final JComboBox templateCombo;

    private final JLabel usernameLabel;

    private final JTextField usernameField;

    private final JLabel nameLabel;

    private final JTextField nameField;

    private final JLabel passwordLabel;

    private final JPasswordField passwordField;

    private final JLabel confirmPasswordLabel;

    private final JPasswordField confirmPasswordField;

    private final JCheckBox ownerCheck;

    /**
     * Owner names from the constructor; createAccount reads the selected item as a String, and
     * only while ownerCheck is selected.
     */
    private final JComboBox ownerCombo;

    private final JCheckBox expirationCheck;

    /**
     * Expiration date editor; createAccount reads it only while expirationCheck is selected and
     * otherwise passes a null expiration.
     */
    private final JSpinner expirationSpinner;

    private final JCheckBox groupCheck;

    /**
     * Lists the Group objects themselves, so createAccount casts the selection to Group and stores
     * only its name.
     */
    private final JComboBox groupCombo;

    private final JLabel keysLabel;

    /**
     * Key names from the constructor; createAccount copies the selection through toStringArray, so
     * every selected item must be a String.
     */
    private final SelectableList keysList;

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

    private final JLabel phoneExtLabel;

    private final JTextField phoneExtField;

    /**
     * Resource list shown as the second tab; its files become the account's resources, and
     * findLocalRealPath scans them to prefill the restricted directory.
     */
    private final VirtualFileListPanel resourceSelector;

    private final JCheckBox uploadsQuotaCheck;

    /**
     * Value is in megabytes; createQuota multiplies it by 1024 twice, and the download and
     * transfer byte spinners follow the same rule.
     */
    private final IntegerSpinner uploadsBytesSpinner;

    private final JLabel uploadsBytesLabel;

    /**
     * Value is in days; createQuota turns it into milliseconds, as it does for the download and
     * transfer day spinners.
     */
    private final IntegerSpinner uploadsDaysSpinner;

    private final JLabel uploadsDaysLabel;

    private final JCheckBox downloadsQuotaCheck;

    private final IntegerSpinner downloadsBytesSpinner;

    private final JLabel downloadsBytesLabel;

    private final IntegerSpinner downloadsDaysSpinner;

    private final JLabel downloadsDaysLabel;

    private final JCheckBox transfersQuotaCheck;

    private final IntegerSpinner transfersBytesSpinner;

    private final JLabel transfersBytesLabel;

    private final IntegerSpinner transfersDaysSpinner;

    private final JLabel transfersDaysLabel;

    private final JLabel aliasLabel;

    /**
     * Alias, home and root fields start with the text resolved from strings[56] in the
     * constructor; no code in this class changes them afterwards.
     */
    private final LabelField aliasField;

    private final JLabel homeLabel;

    private final LabelField homeField;

    private final JLabel rootLabel;

    private final LabelField rootField;

    private final JCheckBox domainAdminCheck;

    private final JCheckBox manageNonOwnedCheck;

    private final JCheckBox maxOwnedCheck;

    /**
     * Maximum number of owned accounts, read by createAccount only while both domainAdminCheck and
     * maxOwnedCheck are selected.
     */
    private final IntegerSpinner maxOwnedSpinner;

    private final JCheckBox groupAssignCheck;

    private final JCheckBox resourceMappingCheck;

    private final JCheckBox restrictDirCheck;

    /**
     * Restricted directory path, filled by the browse button or by fillRestrictDir and read by
     * createAccount only while restrictDirCheck is selected.
     */
    private final JTextField restrictDirField;

    private final JCheckBox shareQuotasCheck;

    private final JCheckBox phoneAuthAdminCheck;

    private final JButton browseButton;

    /**
     * Holds the account, resources, quota and administration tabs in that order; layoutTabs puts
     * it in the centre of contentPanel.
     */
    private final JTabbedPane tabbedPane;

    /**
     * Table of 64 entries used by index throughout the class as resource keys and as layout
     * constraints, for example strings[46] for contentPanel and strings[36] for many MigLayout
     * cells, so an entry's position must not change.
     */
    private static final String[] strings;

    static
    {
        // Each entry passes through toXoredChars and then decodeString, which rewrites the char
        // array in place and returns an interned String.
        String[] as = new String[64];
        datePattern = decodeString(toXoredChars(""));
        as[0] = decodeString(toXoredChars(""));
        as[1] = decodeString(toXoredChars(""));
        as[2] = decodeString(toXoredChars(""));
        as[3] = decodeString(toXoredChars(""));
        as[4] = decodeString(toXoredChars(""));
        as[5] = decodeString(toXoredChars(""));
        as[6] = decodeString(toXoredChars(""));
        as[7] = decodeString(toXoredChars(""));
        as[8] = decodeString(toXoredChars(""));
        as[9] = decodeString(toXoredChars(""));
        as[10] = decodeString(toXoredChars(""));
        as[11] = decodeString(toXoredChars(""));
        as[12] = decodeString(toXoredChars(""));
        as[13] = decodeString(toXoredChars(""));
        as[14] = decodeString(toXoredChars(""));
        as[15] = decodeString(toXoredChars(""));
        as[16] = decodeString(toXoredChars(""));
        as[17] = decodeString(toXoredChars(""));
        as[18] = decodeString(toXoredChars(""));
        as[19] = decodeString(toXoredChars(""));
        as[20] = decodeString(toXoredChars(""));
        as[21] = decodeString(toXoredChars(""));
        as[22] = decodeString(toXoredChars(""));
        as[23] = decodeString(toXoredChars(""));
        as[24] = decodeString(toXoredChars(""));
        as[25] = decodeString(toXoredChars(""));
        as[26] = decodeString(toXoredChars(""));
        as[27] = decodeString(toXoredChars(""));
        as[28] = decodeString(toXoredChars(""));
        as[29] = decodeString(toXoredChars(""));
        as[30] = decodeString(toXoredChars(""));
        as[31] = decodeString(toXoredChars(""));
        as[32] = decodeString(toXoredChars(""));
        as[33] = decodeString(toXoredChars(""));
        as[34] = decodeString(toXoredChars(""));
        as[35] = decodeString(toXoredChars(""));
        as[36] = decodeString(toXoredChars(""));
        as[37] = decodeString(toXoredChars(""));
        as[38] = decodeString(toXoredChars(""));
        as[39] = decodeString(toXoredChars(""));
        as[40] = decodeString(toXoredChars(""));
        as[41] = decodeString(toXoredChars(""));
        as[42] = decodeString(toXoredChars(""));
        as[43] = decodeString(toXoredChars(""));
        as[44] = decodeString(toXoredChars(""));
        as[45] = decodeString(toXoredChars(""));
        as[46] = decodeString(toXoredChars(""));
        as[47] = decodeString(toXoredChars(""));
        as[48] = decodeString(toXoredChars(""));
        as[49] = decodeString(toXoredChars(""));
        as[50] = decodeString(toXoredChars(""));
        as[51] = decodeString(toXoredChars(""));
        as[52] = decodeString(toXoredChars(""));
        as[53] = decodeString(toXoredChars(""));
        as[54] = decodeString(toXoredChars(""));
        as[55] = decodeString(toXoredChars(""));
        as[56] = decodeString(toXoredChars(""));
        as[57] = decodeString(toXoredChars(""));
        as[58] = decodeString(toXoredChars(""));
        as[59] = decodeString(toXoredChars(""));
        as[60] = decodeString(toXoredChars(""));
        as[61] = decodeString(toXoredChars(""));
        as[62] = decodeString(toXoredChars(""));
        as[63] = decodeString(toXoredChars(""));
        strings = as;
    }

    /**
     * Parameters are, in order: owner names for ownerCombo, the groups, key names for keysList,
     * the list handed to VfsEntryBrowser, and the templates. The template array needs at least one
     * entry because findTemplate falls back to element 0.
     */
    public AccountEditorPanel(EventContext eventcontext, String[] as, Group[] groups1, String[] as1, String[] as2, AccountTemplate[] aaccounttemplate)
        throws Throwable
    {
        super(eventcontext, new JPanel());
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        groups = groups1;
        templateLabel = new JLabel();
        templateCombo = new JComboBox(aaccounttemplate);
        // The listener is attached to a combo built with its items already in place, so it
        // receives events only from later selection changes.
        templateCombo.addItemListener(new AccountTemplateItemListener(this));
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        nameLabel = new JLabel();
        nameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox(as);
        new EnablingController(ownerCheck, ownerCombo);
        // An empty owner list leaves nothing to pick, so the check is cleared and both controls
        // are disabled; applyTemplate also tests getItemCount before turning ownerCheck on.
        if(as.length == 0)
        {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheck = new JCheckBox();
        // Starts at the current time with no lower or upper bound; step field 6 is
        // Calendar.DAY_OF_YEAR, so the arrows move the date by one day.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, 6));
        expirationSpinner.setEditor(new javax.swing.JSpinner.DateEditor(expirationSpinner, datePattern));
        groupCheck = new JCheckBox();
        groupCombo = new JComboBox(groups1);
        // Same rule as for owners; with no groups, createAccount, which also tests getItemCount,
        // stores a null group name.
        if(groups1.length == 0)
        {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        keysLabel = new JLabel();
        keysList = new SelectableList(as1, false);
        new SelectableListListener(keysList);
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
        phoneExtLabel = new JLabel();
        phoneExtField = new JTextField(7);
        resourceSelector = new VirtualFileListPanel(new VfsEntryBrowser(as2, ReplacerFactory.errorLabels));
        tabbedPane = new JTabbedPane();
        // The loaded client options decide whether the three quota rows can be used.
        ClientOptions clientoptions = ClientOptions.load(context);
        uploadsQuotaCheck = new JCheckBox();
        uploadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsBytesLabel = new JLabel();
        uploadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsDaysLabel = new JLabel();
        new EnablingController(uploadsQuotaCheck, uploadsBytesSpinner, uploadsDaysSpinner);
        // The row's EnablingController already exists; when failover is not enabled, the check and
        // both spinners are then disabled outright.
        if(!clientoptions.isFailoverEnabled())
        {
            uploadsQuotaCheck.setEnabled(false);
            uploadsBytesSpinner.setEnabled(false);
            uploadsDaysSpinner.setEnabled(false);
        }
        downloadsQuotaCheck = new JCheckBox();
        downloadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsBytesLabel = new JLabel();
        downloadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsDaysLabel = new JLabel();
        new EnablingController(downloadsQuotaCheck, downloadsBytesSpinner, downloadsDaysSpinner);
        if(!clientoptions.isFailoverEnabled())
        {
            downloadsQuotaCheck.setEnabled(false);
            downloadsBytesSpinner.setEnabled(false);
            downloadsDaysSpinner.setEnabled(false);
        }
        transfersQuotaCheck = new JCheckBox();
        transfersBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersBytesLabel = new JLabel();
        transfersDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersDaysLabel = new JLabel();
        new EnablingController(transfersQuotaCheck, transfersBytesSpinner, transfersDaysSpinner);
        if(!clientoptions.isFailoverEnabled())
        {
            transfersQuotaCheck.setEnabled(false);
            transfersBytesSpinner.setEnabled(false);
            transfersDaysSpinner.setEnabled(false);
        }
        // The upload and download checks go to the BoxController as one array and the transfers
        // check as another; the rule it applies between them is kept in that class.
        new BoxController(new JCheckBox[] {
            uploadsQuotaCheck, downloadsQuotaCheck
        }, new JCheckBox[] {
            transfersQuotaCheck
        });
        // One resource string, resolved once, is the starting text of all three LabelFields below.
        String s = (new StringResource(context, strings[56])).toString();
        aliasLabel = new JLabel();
        aliasField = new LabelField(s);
        homeLabel = new JLabel();
        homeField = new LabelField(s);
        rootLabel = new JLabel();
        rootField = new LabelField(s);
        domainAdminCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignCheck = new JCheckBox();
        resourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The action takes its label from strings[57], its mnemonic from the first character of
        // the strings[58] resource (an empty resource would make charAt(0) throw), a
        // directories-only chooser, and restrictDirField as the target.
        browseButton = new JButton(new FileChooserAction((new StringResource(context, strings[57])).toString(), (new StringResource(context, strings[58])).toString().charAt(0), createFileChooser(), restrictDirField));
        shareQuotasCheck = new JCheckBox();
        phoneAuthAdminCheck = new JCheckBox();
        // Layout must come before applyTemplate; layoutTabs also sets every label text through
        // applyLabels.
        layoutTabs();
        AccountTemplate accounttemplate = findTemplate(aaccounttemplate);
        // setSelectedItem notifies item listeners only when the selection changes, and the combo
        // already shows the first template, so the explicit applyTemplate call makes sure the
        // fields are filled even when findTemplate returns that first one.
        templateCombo.setSelectedItem(accounttemplate);
        applyTemplate(accounttemplate);
        if(flag1)
            Event.counter++;
    }

    /**
     * Reads every control into a new Account without any validation, so call isCorrect first when
     * name and password confirmation matter. Options that are switched off become an empty owner,
     * a null group, expiration, phone or quota, and no administration object.
     */
    public Account createAccount()
    {
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        Account account = new Account(usernameField.getText(), nameField.getText(), passwordField.getPassword(), resourceSelector.getFiles(), expirationCheck.isSelected() ? (Date)expirationSpinner.getValue() : null);
        account.setOwner(ownerCheck.isSelected() ? (String)ownerCombo.getSelectedItem() : "");
        // The item-count test guards the Group cast when the combo is empty.
        if(groupCheck.isSelected() && groupCombo.getItemCount() > 0)
        {
            account.setGroupName(((Group)groupCombo.getSelectedItem()).getName());
            if(flag1)
                account.setGroupName(null);
        } else
        {
            account.setGroupName(null);
        }
        account.setBindedKeys(toStringArray(keysList.getSelected()));
        account.setSecured(securedCheck.isSelected());
        account.setEnabled(enabledCheck.isSelected());
        account.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        account.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        account.setEmailAddress(emailField.getText());
        account.setUsePhoneAuthentication(phoneAuthCheck.isSelected());
        // A phone is stored only when both code and number pass StringTools.isValidString; the
        // extension is taken as typed, even if empty.
        if(StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText()))
        {
            account.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtField.getText()));
            if(flag1)
                account.setPhone(null);
        } else
        {
            account.setPhone(null);
        }
        // Example: with the upload check on and 10 and 7 in the spinners, the quota becomes
        // 10485760 bytes per 604800000 ms.
        account.setUploadsQuota(uploadsQuotaCheck.isSelected() ? createQuota(uploadsBytesSpinner.getLongValue(), uploadsDaysSpinner.getLongValue()) : null);
        account.setDownloadsQuota(downloadsQuotaCheck.isSelected() ? createQuota(downloadsBytesSpinner.getLongValue(), downloadsDaysSpinner.getLongValue()) : null);
        account.setTransfersQuota(transfersQuotaCheck.isSelected() ? createQuota(transfersBytesSpinner.getLongValue(), transfersDaysSpinner.getLongValue()) : null);
        // With domainAdminCheck off nothing is set, so any sub-option checks still ticked are
        // ignored.
        if(domainAdminCheck.isSelected())
        {
            DomainAdministration domainadministration = new DomainAdministration();
            domainadministration.setManageNonOwned(manageNonOwnedCheck.isSelected());
            // A null count records that the limit check was off; otherwise the spinner value is
            // boxed.
            domainadministration.setMaxOwnedCount(maxOwnedCheck.isSelected() ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null);
            domainadministration.setAllowGroupAssignment(groupAssignCheck.isSelected());
            domainadministration.setAllowResourceMapping(resourceMappingCheck.isSelected());
            // A null directory means no restriction was chosen; otherwise the text is taken as
            // typed, which may be empty.
            domainadministration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            domainadministration.setShareQuotas(shareQuotasCheck.isSelected());
            domainadministration.setAllowSetPhoneAuth(phoneAuthAdminCheck.isSelected());
            account.setAdministration(domainadministration);
        }
        return account;
    }

    /**
     * Returns the password field's current characters; the confirmation field is not consulted.
     */
    public char[] getPassword()
    {
        return passwordField.getPassword();
    }

    /**
     * Runs the checks in order, name first and then password match, stopping at the first
     * VerificationException; username, email and phone are not checked. Returns true only when
     * both checks pass.
     */
    public boolean isCorrect()
    {
        try
        {
            ComponentVerifier.notEmpty(nameField, strings[62]);
            // Arrays.equals compares the two char arrays element by element, so two empty fields
            // count as matching.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, strings[61]);
            return true;
        }
        catch(VerificationException verificationexception)
        {
            (new Notification(context, strings[63], verificationexception.getMessage())).show();
            // The exception carries the component that failed, which gets focus so the user lands
            // on the field to correct.
            verificationexception.getComponent().requestFocus();
        }
        return false;
    }

    @Override
    public String toString()
    {
        // Display title resolved from strings[55]; applyLabels also passes it as the first
        // argument to notePanel.addContentLabel.
        return (new StringResource(context, strings[55])).toString();
    }

    /**
     * Converts spinner units to stored units: l megabytes to bytes and l1 days to milliseconds.
     * Example: 1000 and 1 give 1048576000 bytes and 86400000 ms; all factors are long, so the
     * product is computed in long arithmetic.
     */
    private Quota createQuota(long l, long l1)
    {
        return new Quota(l * 1024L * 1024L, l1 * 24L * 3600L * 1000L);
    }

    /**
     * Picks the first template whose name equals strings[60] ignoring case; when none matches it
     * returns element 0, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    private AccountTemplate findTemplate(AccountTemplate aaccounttemplate[])
    {
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        for(AccountTemplate accounttemplate : aaccounttemplate)
        {
            if(accounttemplate.getName().equalsIgnoreCase(strings[60]))
                return accounttemplate;
            if(flag1)
                break;
        }

        return aaccounttemplate[0];
    }

    /**
     * Overwrites the template-driven controls, so edits made before another template is picked are
     * lost; the name, password and confirmation fields are left as they are.
     */
    private void applyTemplate(AccountTemplate accounttemplate)
    {
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        usernameField.setText(accounttemplate.getUsername());
        // An owner is selected only if the template names one and the combo has entries. A
        // non-editable JComboBox ignores setSelectedItem for a value not in its list, so an
        // unknown owner keeps the previous selection while the check is turned on.
        if(StringTools.isValidString(accounttemplate.getOwner()) && ownerCombo.getItemCount() > 0)
        {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(accounttemplate.getOwner());
            if(flag1)
                ownerCheck.setSelected(false);
        } else
        {
            ownerCheck.setSelected(false);
        }
        if(accounttemplate.getExpirationDate() != null)
        {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(accounttemplate.getExpirationDate());
        } else
        {
            expirationCheck.setSelected(false);
        }
        // findGroup returns an empty string for an unknown name; that value is not in the list, so
        // the combo keeps its previous Group and createAccount would save that group's name.
        if(accounttemplate.getGroupName() != null && groupCombo.getItemCount() > 0)
        {
            groupCheck.setSelected(true);
            groupCombo.setSelectedItem(findGroup(accounttemplate.getGroupName(), groups));
            if(flag1)
                groupCheck.setSelected(false);
        } else
        {
            groupCheck.setSelected(false);
        }
        String as[] = accounttemplate.getBindedKeys();
        // A null key list becomes an empty array, which clears the selection instead of passing
        // null to setSelected.
        keysList.setSelected(((Object []) (as == null ? ((Object []) (new Object[0])) : ((Object []) (as)))));
        enabledCheck.setSelected(accounttemplate.isEnabled());
        securedCheck.setSelected(accounttemplate.isSecured());
        passwordChangeCheck.setSelected(accounttemplate.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(accounttemplate.isEmailFileTransferAllowed());
        phoneAuthCheck.setSelected(accounttemplate.isUsePhoneAuthentication());
        emailField.setText(accounttemplate.getEmailAddress());
        // Without a phone all three fields become empty, so createAccount will then store no
        // phone.
        phoneCodeField.setText(accounttemplate.getPhone() != null ? accounttemplate.getPhone().getCode() : "");
        phoneNumberField.setText(accounttemplate.getPhone() != null ? accounttemplate.getPhone().getNumber() : "");
        phoneExtField.setText(accounttemplate.getPhone() != null ? accounttemplate.getPhone().getExtension() : "");
        resourceSelector.setFiles(accounttemplate.getResources());
        uploadsQuotaCheck.setSelected(accounttemplate.getUploadsQuota() != null);
        // Reverses createQuota with integer division: 10485760 bytes shows 10, and 1572864 bytes
        // (1.5 MB) shows 1. Without a quota the check is cleared and the spinner resets to 1000.
        uploadsBytesSpinner.setLongValue(accounttemplate.getUploadsQuota() != null ? accounttemplate.getUploadsQuota().getBytes() / 1024L / 1024L : 1000L);
        // Milliseconds back to whole days, truncated; 129600000 ms (1.5 days) shows 1, and the
        // default with no quota is 1.
        uploadsDaysSpinner.setLongValue(accounttemplate.getUploadsQuota() != null ? accounttemplate.getUploadsQuota().getResetPeriod() / 24L / 60L / 60L / 1000L : 1L);
        downloadsQuotaCheck.setSelected(accounttemplate.getDownloadsQuota() != null);
        downloadsBytesSpinner.setLongValue(accounttemplate.getDownloadsQuota() != null ? accounttemplate.getDownloadsQuota().getBytes() / 1024L / 1024L : 1000L);
        downloadsDaysSpinner.setLongValue(accounttemplate.getDownloadsQuota() != null ? accounttemplate.getDownloadsQuota().getResetPeriod() / 24L / 60L / 60L / 1000L : 1L);
        transfersQuotaCheck.setSelected(accounttemplate.getTransfersQuota() != null);
        transfersBytesSpinner.setLongValue(accounttemplate.getTransfersQuota() != null ? accounttemplate.getTransfersQuota().getBytes() / 1024L / 1024L : 1000L);
        transfersDaysSpinner.setLongValue(accounttemplate.getTransfersQuota() != null ? accounttemplate.getTransfersQuota().getResetPeriod() / 24L / 60L / 60L / 1000L : 1L);
        DomainAdministration domainadministration = accounttemplate.getAdministration();
        // Sub-options are copied only when the template has administration; otherwise just the
        // master check is cleared, and the sub-option values left by the previous template stay in
        // place.
        if(domainadministration != null)
        {
            domainAdminCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(domainadministration.isManageNonOwned());
            if(domainadministration.getMaxOwnedCount() != null)
            {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(domainadministration.getMaxOwnedCount().intValue());
                if(flag1)
                    maxOwnedCheck.setSelected(false);
            } else
            {
                maxOwnedCheck.setSelected(false);
            }
            groupAssignCheck.setSelected(domainadministration.isAllowGroupAssignment());
            resourceMappingCheck.setSelected(domainadministration.isAllowResourceMapping());
            // When the template has no restricted directory, only the check is cleared and the
            // field keeps its old text.
            if(domainadministration.getRestrictDir() != null)
            {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(domainadministration.getRestrictDir());
                if(flag1)
                    restrictDirCheck.setSelected(false);
            } else
            {
                restrictDirCheck.setSelected(false);
            }
            shareQuotasCheck.setSelected(domainadministration.isShareQuotas());
            phoneAuthAdminCheck.setSelected(domainadministration.isAllowSetPhoneAuth());
            if(!flag1)
                return;
        }
        // Reached when the template carries no administration object.
        domainAdminCheck.setSelected(false);
    }

    /**
     * Sets every label and check box text from its resource key; the unit labels of the three
     * quota rows share strings[7] and strings[27]. It is called once, from layoutTabs.
     */
    private void applyLabels()
    {
        templateLabel.setText((new StringResource(context, strings[15])).toString());
        usernameLabel.setText((new StringResource(context, strings[28])).toString());
        nameLabel.setText((new StringResource(context, strings[1])).toString());
        passwordLabel.setText((new StringResource(context, strings[18])).toString());
        confirmPasswordLabel.setText((new StringResource(context, strings[11])).toString());
        ownerCheck.setText((new StringResource(context, strings[33])).toString());
        expirationCheck.setText((new StringResource(context, strings[3])).toString());
        groupCheck.setText((new StringResource(context, strings[2])).toString());
        keysLabel.setText((new StringResource(context, strings[26])).toString());
        enabledCheck.setText((new StringResource(context, strings[19])).toString());
        securedCheck.setText((new StringResource(context, strings[17])).toString());
        passwordChangeCheck.setText((new StringResource(context, strings[8])).toString());
        emailTransferCheck.setText((new StringResource(context, strings[0])).toString());
        phoneAuthCheck.setText((new StringResource(context, strings[21])).toString());
        emailLabel.setText((new StringResource(context, strings[29])).toString());
        phoneLabel.setText((new StringResource(context, strings[22])).toString());
        phoneExtLabel.setText((new StringResource(context, strings[20])).toString());
        uploadsQuotaCheck.setText((new StringResource(context, strings[23])).toString());
        uploadsBytesLabel.setText((new StringResource(context, strings[7])).toString());
        uploadsDaysLabel.setText((new StringResource(context, strings[27])).toString());
        downloadsQuotaCheck.setText((new StringResource(context, strings[31])).toString());
        downloadsBytesLabel.setText((new StringResource(context, strings[7])).toString());
        downloadsDaysLabel.setText((new StringResource(context, strings[27])).toString());
        transfersQuotaCheck.setText((new StringResource(context, strings[9])).toString());
        transfersBytesLabel.setText((new StringResource(context, strings[7])).toString());
        transfersDaysLabel.setText((new StringResource(context, strings[27])).toString());
        aliasLabel.setText((new StringResource(context, strings[6])).toString());
        homeLabel.setText((new StringResource(context, strings[5])).toString());
        rootLabel.setText((new StringResource(context, strings[14])).toString());
        domainAdminCheck.setText((new StringResource(context, strings[25])).toString());
        manageNonOwnedCheck.setText((new StringResource(context, strings[13])).toString());
        maxOwnedCheck.setText((new StringResource(context, strings[16])).toString());
        groupAssignCheck.setText((new StringResource(context, strings[10])).toString());
        resourceMappingCheck.setText((new StringResource(context, strings[30])).toString());
        restrictDirCheck.setText((new StringResource(context, strings[12])).toString());
        shareQuotasCheck.setText((new StringResource(context, strings[24])).toString());
        phoneAuthAdminCheck.setText((new StringResource(context, strings[4])).toString());
        notePanel.addContentLabel(toString(), (new StringResource(context, strings[32])).toString());
    }

    /**
     * Chooser used by the browse button to pick the restricted directory.
     */
    private JFileChooser createFileChooser()
    {
        JFileChooser jfilechooser = new JFileChooser();
        jfilechooser.setDialogTitle((new StringResource(context, strings[34])).toString());
        // Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only folders can be chosen.
        jfilechooser.setFileSelectionMode(1);
        return jfilechooser;
    }

    /**
     * Adds the four tabs in a fixed order: account, resources, quotas, administration. Labels are
     * applied only after every panel exists.
     */
    private void layoutTabs()
    {
        contentPanel.setLayout(new BorderLayout());
        tabbedPane.addTab((new StringResource(context, strings[53])).toString(), createAccountPanel());
        tabbedPane.addTab((new StringResource(context, strings[52])).toString(), resourceSelector);
        tabbedPane.addTab((new StringResource(context, strings[54])).toString(), createQuotaPanel());
        tabbedPane.addTab((new StringResource(context, strings[51])).toString(), createAdminPanel());
        contentPanel.add(tabbedPane, strings[46]);
        applyLabels();
    }

    /**
     * Builds the first tab; the group and expiration check boxes get their EnablingControllers
     * here, not in the constructor.
     */
    private JPanel createAccountPanel()
    {
        new EnablingController(groupCheck, groupCombo);
        new EnablingController(expirationCheck, expirationSpinner);
        // The MigLayout takes its layout, column and row constraints from strings[40], [47] and
        // [42]; the quota and administration panels reuse [40] and [42] and differ only in
        // columns.
        JPanel jpanel = new JPanel(new MigLayout(strings[40], strings[47], strings[42]));
        jpanel.add(templateLabel);
        jpanel.add(templateCombo, strings[36]);
        jpanel.add(usernameLabel);
        jpanel.add(usernameField, strings[45]);
        jpanel.add(nameLabel);
        jpanel.add(nameField, strings[45]);
        jpanel.add(passwordLabel);
        jpanel.add(passwordField, strings[43]);
        jpanel.add(confirmPasswordLabel);
        jpanel.add(confirmPasswordField, strings[43]);
        jpanel.add(ownerCheck);
        jpanel.add(ownerCombo, strings[36]);
        jpanel.add(keysLabel, strings[48]);
        jpanel.add(new JScrollPane(keysList), strings[44]);
        jpanel.add(emailLabel);
        jpanel.add(emailField, strings[45]);
        jpanel.add(phoneLabel);
        jpanel.add(phoneCodeField, strings[50]);
        jpanel.add(phoneNumberField);
        jpanel.add(phoneExtLabel);
        jpanel.add(phoneExtField, strings[36]);
        jpanel.add(groupCheck);
        jpanel.add(groupCombo, strings[36]);
        jpanel.add(expirationCheck);
        jpanel.add(expirationSpinner, strings[36]);
        jpanel.add(enabledCheck, strings[49]);
        jpanel.add(passwordChangeCheck);
        jpanel.add(phoneAuthCheck, strings[36]);
        jpanel.add(securedCheck, strings[49]);
        jpanel.add(emailTransferCheck);
        jpanel.setBorder(UITools.createRecommendedBorder());
        // The form sits in a JScrollPane inside a bordered panel, so it can scroll when it is
        // taller than the tab.
        JPanel jpanel1 = new JPanel(new BorderLayout(0, 0));
        jpanel1.add(new JScrollPane(jpanel), strings[46]);
        jpanel1.setBorder(UITools.createRecommendedBorder());
        return jpanel1;
    }

    /**
     * Each row has five cells in order: check box, megabyte spinner, unit label, day spinner, unit
     * label.
     */
    private JPanel createQuotaPanel()
    {
        JPanel jpanel = new JPanel(new MigLayout(strings[40], strings[59], strings[42]));
        jpanel.add(uploadsQuotaCheck);
        jpanel.add(uploadsBytesSpinner, strings[50]);
        jpanel.add(uploadsBytesLabel);
        jpanel.add(uploadsDaysSpinner);
        jpanel.add(uploadsDaysLabel, strings[36]);
        jpanel.add(downloadsQuotaCheck);
        jpanel.add(downloadsBytesSpinner, strings[50]);
        jpanel.add(downloadsBytesLabel);
        jpanel.add(downloadsDaysSpinner);
        jpanel.add(downloadsDaysLabel, strings[36]);
        jpanel.add(transfersQuotaCheck);
        jpanel.add(transfersBytesSpinner, strings[50]);
        jpanel.add(transfersBytesLabel);
        jpanel.add(transfersDaysSpinner);
        jpanel.add(transfersDaysLabel);
        jpanel.setBorder(UITools.createRecommendedBorder());
        return jpanel;
    }

    /**
     * Builds the administration tab; the seven sub-options depend on domainAdminCheck, while
     * maxOwnedSpinner and the directory field and button depend on their own check boxes.
     */
    private JPanel createAdminPanel()
    {
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        new EnablingController(domainAdminCheck, new JComponent[] {
            manageNonOwnedCheck, maxOwnedCheck, groupAssignCheck, resourceMappingCheck, restrictDirCheck, shareQuotasCheck, phoneAuthAdminCheck
        });
        // The listener is built with this panel; because fillRestrictDir writes only into an empty
        // field, turning the check on and off again keeps any path already entered.
        domainAdminCheck.addItemListener(new SelectionChangeListener(this));
        JPanel jpanel = new JPanel(new MigLayout(strings[40], strings[37], strings[42]));
        jpanel.add(domainAdminCheck, strings[38]);
        jpanel.add(manageNonOwnedCheck, strings[38]);
        jpanel.add(maxOwnedCheck, strings[39]);
        jpanel.add(maxOwnedSpinner, strings[36]);
        jpanel.add(groupAssignCheck, strings[38]);
        jpanel.add(resourceMappingCheck, strings[38]);
        jpanel.add(restrictDirCheck, strings[41]);
        jpanel.add(restrictDirField, strings[35]);
        jpanel.add(browseButton, strings[36]);
        jpanel.add(shareQuotasCheck, strings[38]);
        jpanel.add(phoneAuthAdminCheck, strings[38]);
        jpanel.setBorder(UITools.createRecommendedBorder());
        return jpanel;
    }

    /**
     * Exact, case-sensitive name match; it returns an empty string instead of null when nothing
     * matches, and the group combo then keeps its selection.
     */
    private Object findGroup(String s, Group agroup[])
    {
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        for(Group group : agroup)
        {
            if(group.getName().equals(s))
                return group;
            if(flag1)
                break;
        }

        return "";
    }

    /**
     * Casts each selected element to String; a non-String element throws ClassCastException, and
     * empty input gives an empty array.
     */
    private String[] toStringArray(Object aobj[])
    {
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        String as[] = new String[aobj.length];
        for(int i = 0; i < as.length; i++)
        {
            as[i] = ((String)aobj[i]);
            if(flag1)
                break;
        }

        return as;
    }

    /**
     * Fills the field only when it is empty, so a path typed or browsed earlier is kept; with no
     * local resource nothing changes.
     */
    private void fillRestrictDir()
    {
        if(restrictDirField.getText().length() == 0)
        {
            String s = findLocalRealPath();
            if(s != null)
            {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(s);
            }
        }
    }

    /**
     * Returns the real path of the first local resource, except that a local resource whose path
     * equals PathUtils.separator() takes its place. Example: with a remote entry, local "/data"
     * and local "/" (separator "/"), the result is the real path of "/"; with no local entries it
     * is null.
     */
    private String findLocalRealPath()
    {
        boolean flag1 = DirectoryLookup.stopAfterFirst;
        List list = Arrays.asList(resourceSelector.getFiles());
        VirtualLocalFileDescriptor virtuallocalfiledescriptor = null;
        for(VirtualFileDescriptor virtualfiledescriptor : (List<VirtualFileDescriptor>)list)
        {
            if(!(virtualfiledescriptor instanceof VirtualLocalFileDescriptor))
                continue;
            if(virtuallocalfiledescriptor == null)
                virtuallocalfiledescriptor = (VirtualLocalFileDescriptor)virtualfiledescriptor;
            if(PathUtils.separator().equals(virtualfiledescriptor.getPath()))
            {
                virtuallocalfiledescriptor = (VirtualLocalFileDescriptor)virtualfiledescriptor;
                if(!flag1)
                    break;
            }
            if(flag1)
                break;
        }

        return virtuallocalfiledescriptor != null ? virtuallocalfiledescriptor.getRealPath() : null;
    }

    // Used by the template combo box listener.
    static void onTemplateSelected(AccountEditorPanel panel, AccountTemplate accounttemplate)
    {
        panel.applyTemplate(accounttemplate);
    }

    // Used by the domain administration check box listener.
    static void onAdministrationToggled(AccountEditorPanel panel)
    {
        panel.fillRestrictDir();
    }

    /**
     * A one-character input gets one extra XOR before decodeString applies its positional keys;
     * longer inputs pass through unchanged. The returned array is the one decodeString later
     * overwrites.
     */
    private static char[] toXoredChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= '>';
        return ac;
    }

    // Decodes an obfuscated string constant with a repeating five-key XOR.
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
        {
            int j;
            switch(i % 5)
            {
            case 0:
                j = 0x53;
                break;

            case 1:
                j = 0x62;
                break;

            case 2:
                j = 0x51;
                break;

            case 3:
                j = 0x7b;
                break;

            default:
                j = 0x3e;
                break;
            }
            // The key depends only on the position modulo 5, so positions 0, 5 and 10 share a key;
            // XOR with the same key twice gives back the original character.
            ac[i] = (char)(ac[i] ^ j);
        }

        // intern returns the canonical instance, so equal results share one String object.
        return (new String(ac)).intern();
    }

}
