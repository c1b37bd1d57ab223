/*
 * Builds a four-tab Swing form for editing one Account: general settings, mapped resources,
 * transfer quotas and domain administration. The constructor creates every control, lays out the
 * tabs through initLayout (which also sets all texts via applyLabels), then copies the account's
 * values into the controls with populateFields. buildAccount reads the controls back into a new
 * Account, turning megabytes and days into bytes and milliseconds with makeQuota; populateFields
 * performs the reverse conversion. All label texts, layout constraints and the date pattern come
 * from the static strings table filled once when the class loads. Several methods read the static
 * flag DirectoryLookup.stopAfterFirst, which the constructor may invert, and take different
 * branches when it is set.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.vfs.VfsEntryBrowser;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFileListPanel;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Form panel holding one account's editable state; callers construct it with the account and its
 * choice lists, let the user edit, then call buildAccount to collect the result.
 */
final class AccountEditPanel extends FormPanel {

    /**
     * Pattern for the expiration date editor, assigned in the static block before any instance
     * exists.
     */
    private final static String dateFormat;
    /**
     * Equals 1024 * 1024; makeQuota multiplies by it and populateFields divides by it, so 5 MB
     * corresponds to 5,242,880 bytes.
     */
    private final static int bytesPerMegabyte = 1048576;

    /**
     * The account being edited. The constructor checks it for null, and populateFields,
     * buildAccount and findLocalRootPath read it, but no setter in this class is called on it.
     */
    private final Account account;

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel loginLabel;
    private final JTextField loginField;
    /**
     * Supplies the password button in the account tab and is asked for the entered password in
     * buildAccount.
     */
    private final AccountPasswordAction passwordField;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerComboBox;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupComboBox;
    private final JLabel bindedKeysLabel;
    private final SelectableList bindedKeysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangingCheckBox;
    private final JCheckBox emailFileTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;
    /**
     * Shows the account's resources; its file list becomes the new account's resources in
     * buildAccount.
     */
    private final VirtualFileListPanel resourcesPanel;

    /**
     * Each quota row has a check box, a size spinner in megabytes and a period spinner in days; an
     * unchecked box makes buildAccount store a null quota for that row.
     */
    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsSizeSpinner;
    private final JLabel uploadsSizeLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsSizeSpinner;
    private final JLabel downloadsSizeLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersSizeSpinner;
    private final JLabel transfersSizeLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;
    /**
     * Read-only lines showing current usage against the limit, filled once from the
     * AccountTransferQuota given to the constructor and not refreshed afterwards.
     */
    private final JLabel uploadsQuotaLabel;
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsQuotaLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersQuotaLabel;
    private final LabelField transfersQuotaField;

    /**
     * These controls are read only when domainAdminCheckBox is selected; otherwise buildAccount
     * stores no DomainAdministration.
     */
    private final JCheckBox domainAdminCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox allowGroupAssignmentCheckBox;
    private final JCheckBox allowResourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox allowSetPhoneAuthCheckBox;
    private final JButton browseButton;

    private final JTabbedPane tabbedPane;

    /**
     * Holds 58 entries filled by the static block. Indices serve as StringResource keys and as
     * layout constraints, and some are shared, e.g. 15 and 28 label the size and period units on
     * all three quota rows.
     */
    private static final String[] strings;

    /**
     * The array arguments must be non-null because their lengths and elements are read directly,
     * and transferQuota is dereferenced for all three usage lines.
     */
    public AccountEditPanel(EventContext eventContext,
                            String systemString,
                            Account account,
                            String[] allOwnersList,
                            Group[] allGroupsList,
                            String[] allKeysList,
                            String[] localEntries,
                            AccountTransferQuota transferQuota) throws Throwable {
        super(eventContext, new JPanel());
        // Snapshot of the shared flag at entry, taken before the flag may be inverted at the end
        // of the constructor.
        boolean stop = DirectoryLookup.stopAfterFirst;

        // Checks the account before passwordField and populateFields dereference it.
        Assert.notNull(account);

        this.account = account;
        this.usernameLabel = new JLabel();
        this.usernameField = new JTextField();
        this.loginLabel = new JLabel();
        this.loginField = new JTextField();
        this.passwordField = new AccountPasswordAction(context, systemString, account);
        this.ownerCheckBox = new JCheckBox();
        this.ownerComboBox = new JComboBox(allOwnersList);
        new EnablingController(ownerCheckBox, ownerComboBox);
        // With no owners to choose from, the owner option is unchecked and both controls are
        // disabled, so buildAccount stores an empty owner string for such an account.
        if (allOwnersList.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }//end if
        this.expirationCheckBox = new JCheckBox();
        // Starts at the current date with no lower or upper bound; the spinner arrows step by one
        // day of the year.
        this.expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        this.groupCheckBox = new JCheckBox();
        this.groupComboBox = new JComboBox(allGroupsList);
        // Same handling as for owners when there are no groups; the enabling controller for the
        // group controls is created later in createAccountPanel.
        if (allGroupsList.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupComboBox.setEnabled(false);
        }//end if
        this.bindedKeysLabel = new JLabel();
        // The entries selected here become the account's bound keys in buildAccount.
        this.bindedKeysList = new SelectableList(allKeysList, false);
        new SelectableListListener(bindedKeysList);
        this.enabledCheckBox = new JCheckBox();
        this.securedCheckBox = new JCheckBox();
        this.passwordChangingCheckBox = new JCheckBox();
        this.emailFileTransferCheckBox = new JCheckBox();
        this.phoneAuthCheckBox = new JCheckBox();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.phoneLabel = new JLabel();
        // These widths are column counts for preferred size only; they do not limit how many
        // characters can be typed.
        this.phoneCodeField = new JTextField(4);
        this.phoneNumberField = new JTextField(11);
        this.phoneExtensionLabel = new JLabel();
        this.phoneExtensionField = new JTextField(7);
        this.resourcesPanel = new VirtualFileListPanel(new VfsEntryBrowser(localEntries, ReplacerFactory.errorLabels));
        this.tabbedPane = new JTabbedPane();

        // Loaded once per panel; its isFailoverEnabled result decides below whether the three
        // quota rows are editable.
        ClientOptions clientOptions = ClientOptions.load(context);
        this.uploadsQuotaCheckBox = new JCheckBox();
        this.uploadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.uploadsSizeLabel = new JLabel();
        this.uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, uploadsSizeSpinner, uploadsPeriodSpinner);
        // When isFailoverEnabled returns false each quota row is disabled. populateFields still
        // sets the rows from the account and buildAccount reads check boxes regardless of their
        // enabled state, so existing quotas are shown and written back as they are.
        if (!clientOptions.isFailoverEnabled()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsSizeSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }//end if
        this.downloadsQuotaCheckBox = new JCheckBox();
        this.downloadsSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.downloadsSizeLabel = new JLabel();
        this.downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, downloadsSizeSpinner, downloadsPeriodSpinner);
        if (!clientOptions.isFailoverEnabled()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsSizeSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }//end if
        this.transfersQuotaCheckBox = new JCheckBox();
        this.transfersSizeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        this.transfersSizeLabel = new JLabel();
        this.transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.transfersPeriodLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, transfersSizeSpinner, transfersPeriodSpinner);
        if (!clientOptions.isFailoverEnabled()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersSizeSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }//end if
        // Groups the uploads and downloads check boxes against the transfers check box.
        new BoxController(
            new JCheckBox[] { uploadsQuotaCheckBox, downloadsQuotaCheckBox },
            new JCheckBox[] { transfersQuotaCheckBox }
        );
        this.uploadsQuotaLabel = new JLabel();
        // describeQuota yields the usage text for a non-null quota and a separate fixed text for a
        // null one, so an account with no upload quota still gets a line.
        this.uploadsQuotaField = new LabelField(describeQuota(transferQuota.getUploadsQuota()));
        this.downloadsQuotaLabel = new JLabel();
        this.downloadsQuotaField = new LabelField(describeQuota(transferQuota.getDownloadsQuota()));
        this.transfersQuotaLabel = new JLabel();
        this.transfersQuotaField = new LabelField(describeQuota(transferQuota.getTransfersQuota()));

        this.domainAdminCheckBox = new JCheckBox();
        this.manageNonOwnedCheckBox = new JCheckBox();
        this.maxOwnedCheckBox = new JCheckBox();
        this.maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        this.allowGroupAssignmentCheckBox = new JCheckBox();
        this.allowResourceMappingCheckBox = new JCheckBox();
        this.restrictDirCheckBox = new JCheckBox();
        this.restrictDirField = new JTextField();
        // The action takes its title from strings[6] and its mnemonic from the first character of
        // the strings[5] resource, so that resource text must be at least one character long or
        // charAt(0) throws StringIndexOutOfBoundsException; restrictDirField is given to the
        // action along with the chooser.
        this.browseButton = new JButton(
            new FileChooserAction(
                new StringResource(context, strings[6]).toString(),
                new StringResource(context, strings[5]).toString().charAt(0),
                createFileChooser(),
                restrictDirField
            )
        );
        this.shareQuotasCheckBox = new JCheckBox();
        this.allowSetPhoneAuthCheckBox = new JCheckBox();

        // Layout precedes populateFields, so the enabling controllers for group, expiration,
        // max-owned and restrict-dir already exist when populateFields changes their check boxes.
        initLayout();
        populateFields(allGroupsList);
        // When Event.flags is non-zero, the shared DirectoryLookup.stopAfterFirst is set to the
        // inverse of its value at entry, which changes the branches taken by later calls that read
        // it, including in other instances.
        if (Event.flags != 0) {
            DirectoryLookup.stopAfterFirst = !stop;
        }//end if

    }

    /**
     * Collects the form into a new Account built from the original; the original is passed in but
     * no setter is called on it here.
     */
    public Account buildAccount() {
        // Read once so every branch in this call sees the same value even if the shared flag
        // changes meanwhile.
        boolean stop = DirectoryLookup.stopAfterFirst;
        Account newAccount = new Account(account);

        // set account
        newAccount.setUsername(usernameField.getText());
        // A null password leaves the password in the new Account as constructed from the original,
        // so an unchanged password is not overwritten.
        char[] password = passwordField.getPassword();
        if (password != null) {
            newAccount.setPassword(password);
        }//end if
        newAccount.setResources(resourcesPanel.getFiles());
        // An unchecked owner box yields an empty string, unlike group and expiration, which become
        // null.
        newAccount.setOwner(ownerCheckBox.isSelected() ? (String) ownerComboBox.getSelectedItem() : "");
        newAccount.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);
        // The index check guards the cast when the box is checked but nothing is selected, for
        // instance when the account's group was missing from allGroupsList and findGroup left the
        // combo without a selection.
        if (groupCheckBox.isSelected() && groupComboBox.getSelectedIndex() != -1) {
            newAccount.setGroupName(((Group) groupComboBox.getSelectedItem()).getName());
            // With the flag set the group name is cleared again even though one was chosen.
            if (stop) {
                newAccount.setGroupName(null);
            }//end if
        } else {
            newAccount.setGroupName(null);
        }//end else
        // Converts the selected objects into the String array the account expects; see
        // toStringArray for what the flag does there.
        newAccount.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
        newAccount.setSecured(securedCheckBox.isSelected());
        newAccount.setEnabled(enabledCheckBox.isSelected());
        newAccount.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        newAccount.setEmailFileTransferAllowed(emailFileTransferCheckBox.isSelected());
        newAccount.setEmailAddress(emailField.getText());
        newAccount.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        // A phone is stored only when both code and number pass isValidString; the extension is
        // passed as typed and may be empty.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            newAccount.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
            if (stop) {
                newAccount.setPhone(null);
            }//end if
        } else {
            newAccount.setPhone(null);
        }//end if
        // Sizes and periods go through makeQuota, e.g. 1000 MB over 7 days becomes 1,048,576,000
        // bytes per 604,800,000 ms.
        newAccount.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ?
            makeQuota(uploadsSizeSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null
        );
        newAccount.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ?
            makeQuota(downloadsSizeSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null
        );
        newAccount.setTransfersQuota(transfersQuotaCheckBox.isSelected() ?
            makeQuota(transfersSizeSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null
        );

        // A fresh DomainAdministration is assembled from the admin tab only when the admin box is
        // checked.
        if (domainAdminCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // An unchecked limit box yields null rather than a number.
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ?
                Integer.valueOf(maxOwnedSpinner.getIntValue()) : null
            );
            administration.setAllowGroupAssignment(allowGroupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheckBox.isSelected());
            // An unchecked restrict box yields null even if the text field still holds a path.
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            administration.setAllowSetPhoneAuth(allowSetPhoneAuthCheckBox.isSelected());
            newAccount.setAdministration(administration);
            // Without the flag the finished administration is returned; with it, control falls
            // through and the next statement clears it.
            if (!stop) {
                return newAccount;
            }//end if
        }//end if
        // Reached when the admin box is unchecked, or when the flag is set after an administration
        // was built.
        newAccount.setAdministration(null);

        return newAccount;
    }//end method()

    /**
     * Reports the form as always valid; there is no input check before buildAccount is called.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * Panel title from strings[46]; applyLabels also uses it as the title of the note panel entry.
     */
    public String toString() {
        return new StringResource(context, strings[46]).toString();
    }

    /**
     * Both products use long arithmetic because the parameters are long, so there is no int
     * overflow; e.g. 1000 MB and 7 days give Quota(1,048,576,000, 604,800,000).
     */
    private Quota makeQuota(long megabytesLimit, long daysPeriod) {
        return new Quota(megabytesLimit * bytesPerMegabyte, daysPeriod * 86400000L);
    }//end method()

    /**
     * Formats bytes already transferred and the quota limit with ByteFormat and inserts both into
     * the strings[12] message; a null quota gets the fixed strings[13] text instead.
     */
    private String describeQuota(TransferQuota transferQuota) {
        if (transferQuota != null) {
            Object[] arguments = new Object[] {
                ByteFormat.format(transferQuota.getTransferredBytes()),
                ByteFormat.format(transferQuota.getValue())
            };
            return new StringResource(context, strings[12]).toString(arguments);
        } else {
            return new StringResource(context, strings[13]).toString();
        }//end if
    }//end method()

    /**
     * Sets every visible text from string resources, then registers this panel's title and
     * description with the inherited notePanel. Called at the end of initLayout, after all
     * controls exist.
     */
    private void applyLabels() {
        usernameLabel.setText(new StringResource(context, strings[41]).toString());
        loginLabel.setText(new StringResource(context, strings[44]).toString());
        ownerCheckBox.setText(new StringResource(context, strings[34]).toString());
        expirationCheckBox.setText(new StringResource(context, strings[39]).toString());
        groupCheckBox.setText(new StringResource(context, strings[27]).toString());
        bindedKeysLabel.setText(new StringResource(context, strings[32]).toString());
        enabledCheckBox.setText(new StringResource(context, strings[21]).toString());
        securedCheckBox.setText(new StringResource(context, strings[25]).toString());
        passwordChangingCheckBox.setText(new StringResource(context, strings[17]).toString());
        emailFileTransferCheckBox.setText(new StringResource(context, strings[31]).toString());
        phoneAuthCheckBox.setText(new StringResource(context, strings[29]).toString());
        emailLabel.setText(new StringResource(context, strings[38]).toString());
        phoneLabel.setText(new StringResource(context, strings[23]).toString());
        phoneExtensionLabel.setText(new StringResource(context, strings[20]).toString());
        uploadsQuotaCheckBox.setText(new StringResource(context, strings[16]).toString());
        uploadsSizeLabel.setText(new StringResource(context, strings[15]).toString());
        uploadsPeriodLabel.setText(new StringResource(context, strings[28]).toString());
        downloadsQuotaCheckBox.setText(new StringResource(context, strings[35]).toString());
        downloadsSizeLabel.setText(new StringResource(context, strings[15]).toString());
        downloadsPeriodLabel.setText(new StringResource(context, strings[28]).toString());
        transfersQuotaCheckBox.setText(new StringResource(context, strings[33]).toString());
        transfersSizeLabel.setText(new StringResource(context, strings[15]).toString());
        transfersPeriodLabel.setText(new StringResource(context, strings[28]).toString());
        uploadsQuotaLabel.setText(new StringResource(context, strings[36]).toString());
        downloadsQuotaLabel.setText(new StringResource(context, strings[42]).toString());
        transfersQuotaLabel.setText(new StringResource(context, strings[40]).toString());
        domainAdminCheckBox.setText(new StringResource(context, strings[19]).toString());
        manageNonOwnedCheckBox.setText(new StringResource(context, strings[37]).toString());
        maxOwnedCheckBox.setText(new StringResource(context, strings[18]).toString());
        allowGroupAssignmentCheckBox.setText(new StringResource(context, strings[45]).toString());
        allowResourceMappingCheckBox.setText(new StringResource(context, strings[22]).toString());
        restrictDirCheckBox.setText(new StringResource(context, strings[30]).toString());
        shareQuotasCheckBox.setText(new StringResource(context, strings[43]).toString());
        allowSetPhoneAuthCheckBox.setText(new StringResource(context, strings[26]).toString());
        notePanel.addContentLabel(toString(), new StringResource(context, strings[24]).toString());
    }//end method()

    /**
     * Directory-only chooser for the restrict directory; it is created in the constructor, which
     * is possible because context is set by the superclass constructor.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, strings[14]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }//end method()

    /**
     * The login is displayed but read-only, and buildAccount never reads it back.
     */
    private void initLayout() {
        loginField.setEditable(false);

        contentPanel.setLayout(new BorderLayout());
        // Tab order is account, resources, quotas, administration; each panel is built here, so
        // the enabling controllers inside them are created at this point.
        tabbedPane.addTab(new StringResource(context, strings[8]).toString(), createAccountPanel());
        tabbedPane.addTab(new StringResource(context, strings[11]).toString(), resourcesPanel);
        tabbedPane.addTab(new StringResource(context, strings[9]).toString(), createQuotaPanel());
        tabbedPane.addTab(new StringResource(context, strings[10]).toString(), createAdminPanel());
        // strings[7] is the BorderLayout position for the tabs inside the inherited contentPanel.
        contentPanel.add(tabbedPane, strings[7]);

        applyLabels();
    }//end method()

    /**
     * Builds the general tab as a MigLayout grid whose row endings are given by the per-component
     * constraints from strings; the grid is wrapped in a scroll pane so a tall form stays usable
     * in a small window.
     */
    private JPanel createAccountPanel() {
        // inner panel
        new EnablingController(groupCheckBox, groupComboBox);
        new EnablingController(expirationCheckBox, expirationSpinner);
        JPanel innerPanel = new JPanel(new MigLayout(strings[4], strings[57], strings[0]));
        innerPanel.add(usernameLabel);
        innerPanel.add(usernameField, strings[55]);
        innerPanel.add(loginLabel);
        innerPanel.add(loginField, strings[52]);
        // The password action is shown as a button; buildAccount later asks the same action for
        // the entered password.
        innerPanel.add(new JButton(passwordField), strings[2]);
        innerPanel.add(ownerCheckBox);
        innerPanel.add(ownerComboBox, strings[2]);
        innerPanel.add(bindedKeysLabel, strings[53]);
        innerPanel.add(new JScrollPane(bindedKeysList), strings[56]);
        innerPanel.add(emailLabel);
        innerPanel.add(emailField, strings[55]);
        innerPanel.add(phoneLabel);
        // Phone code, number, extension label and extension field share one grid row, closed by
        // the constraint on the extension field.
        innerPanel.add(phoneCodeField, strings[1]);
        innerPanel.add(phoneNumberField);
        innerPanel.add(phoneExtensionLabel);
        innerPanel.add(phoneExtensionField, strings[2]);
        innerPanel.add(groupCheckBox);
        innerPanel.add(groupComboBox, strings[2]);
        innerPanel.add(expirationCheckBox);
        innerPanel.add(expirationSpinner, strings[2]);
        innerPanel.add(enabledCheckBox, strings[54]);
        innerPanel.add(passwordChangingCheckBox);
        innerPanel.add(phoneAuthCheckBox, strings[2]);
        innerPanel.add(securedCheckBox, strings[54]);
        innerPanel.add(emailFileTransferCheckBox);
        innerPanel.setBorder(UITools.createRecommendedBorder());

        // outer panel
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Outer BorderLayout with strings[7] places the scrolling grid in the panel, matching how
        // the tabs are placed in initLayout.
        panel.add(new JScrollPane(innerPanel), strings[7]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }//end method()

    /**
     * Puts the three read-only usage lines first, then one editable row per quota with size, unit
     * label, period and unit label; the last row has no closing constraint.
     */
    private JPanel createQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[3], strings[0]));
        panel.add(uploadsQuotaLabel);
        panel.add(uploadsQuotaField, strings[2]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsQuotaField, strings[2]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersQuotaField, strings[2]);
        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsSizeSpinner, strings[1]);
        panel.add(uploadsSizeLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, strings[2]);
        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsSizeSpinner, strings[1]);
        panel.add(downloadsSizeLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, strings[2]);
        panel.add(transfersQuotaCheckBox);
        panel.add(transfersSizeSpinner, strings[1]);
        panel.add(transfersSizeLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }//end method()

    /**
     * The admin check box drives all seven admin options, while maxOwned and restrictDir each also
     * drive their own dependent controls.
     */
    private JPanel createAdminPanel() {
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        new EnablingController(domainAdminCheckBox, new JComponent[] {
            manageNonOwnedCheckBox, maxOwnedCheckBox, allowGroupAssignmentCheckBox, allowResourceMappingCheckBox,
            restrictDirCheckBox, shareQuotasCheckBox, allowSetPhoneAuthCheckBox
        });
        // The listener is given this panel so it can act on it when the admin box changes state.
        domainAdminCheckBox.addItemListener(new ItemSelectionListener(this));
        JPanel panel = new JPanel(new MigLayout(strings[4], strings[48], strings[0]));
        panel.add(domainAdminCheckBox, strings[49]);
        panel.add(manageNonOwnedCheckBox, strings[49]);
        panel.add(maxOwnedCheckBox, strings[50]);
        panel.add(maxOwnedSpinner, strings[2]);
        panel.add(allowGroupAssignmentCheckBox, strings[49]);
        panel.add(allowResourceMappingCheckBox, strings[49]);
        panel.add(restrictDirCheckBox, strings[51]);
        panel.add(restrictDirField, strings[47]);
        panel.add(browseButton, strings[2]);
        panel.add(shareQuotasCheckBox, strings[49]);
        panel.add(allowSetPhoneAuthCheckBox, strings[49]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }//end method()

    /**
     * Reverses buildAccount by copying the account into the controls. It runs once from the
     * constructor after initLayout.
     */
    private void populateFields(Group[] allGroupsList) {
    // The flag is read once so every branch below agrees.
    boolean stop = DirectoryLookup.stopAfterFirst;

    usernameField.setText(account.getUsername());
    loginField.setText(account.getLogin());

    // The owner is preselected only when the account has one and the combo is not empty; the item
    // count check matches the disabled state set in the constructor.
    if (StringTools.isValidString(account.getOwner()) && ownerComboBox.getItemCount() > 0) {
        ownerCheckBox.setSelected(true);
        ownerComboBox.setSelectedItem(account.getOwner());
        if (stop) {
            ownerCheckBox.setSelected(false);
        }//end if
    } else {
        ownerCheckBox.setSelected(false);
    }//end if
    // The spinner keeps the current date when the account has no expiration, so checking the box
    // later starts from today.
    if (account.getExpirationDate() != null) {
        expirationCheckBox.setSelected(true);
        expirationSpinner.setValue(account.getExpirationDate());
        if (stop) {
            expirationCheckBox.setSelected(false);
        }//end if
    } else {
        expirationCheckBox.setSelected(false);
    }//end if

    // findGroup returns null when the name is null or unknown, which leaves the combo without a
    // selection while the check box may still be ticked.
    groupCheckBox.setSelected(account.getGroupName() != null);
    groupComboBox.setSelectedItem(findGroup(account.getGroupName(), allGroupsList));
    String[] bindedKeys = account.getBindedKeys();
    // A null key list becomes an empty array, so nothing is selected.
    bindedKeysList.setSelected(bindedKeys != null ? bindedKeys : new Object[]{});

    enabledCheckBox.setSelected(account.isEnabled());
    securedCheckBox.setSelected(account.isSecured());
    passwordChangingCheckBox.setSelected(account.getPasswordChangingAllowed());
    emailFileTransferCheckBox.setSelected(account.isEmailFileTransferAllowed());
    phoneAuthCheckBox.setSelected(account.isUsePhoneAuthentication());
    emailField.setText(account.getEmailAddress());
    // Missing phone data becomes empty strings, which buildAccount then treats as no phone.
    phoneCodeField.setText(account.getPhone() != null ? account.getPhone().getCode() : "");
    phoneNumberField.setText(account.getPhone() != null ? account.getPhone().getNumber() : "");
    phoneExtensionField.setText(account.getPhone() != null ? account.getPhone().getExtension() : "");
    resourcesPanel.setFiles(account.getResources());

    uploadsQuotaCheckBox.setSelected(account.getUploadsQuota() != null);
    // Absent quotas show a default of 1000 MB. Division truncates, e.g. 1,500,000 bytes shows 1
    // MB, and saving would store 1,048,576 bytes.
    uploadsSizeSpinner.setLongValue(
            account.getUploadsQuota() != null ? account.getUploadsQuota().getBytes() / bytesPerMegabyte : 1000);
    // Periods truncate to whole days, e.g. 129,600,000 ms (36 hours) shows 1 day; absent quotas
    // default to 1 day.
    uploadsPeriodSpinner.setLongValue(account.getUploadsQuota() != null ?
            account.getUploadsQuota().getResetPeriod() / 86400000L : 1);
    downloadsQuotaCheckBox.setSelected(account.getDownloadsQuota() != null);
    downloadsSizeSpinner.setLongValue(
            account.getDownloadsQuota() != null ? account.getDownloadsQuota().getBytes() / bytesPerMegabyte : 1000);
    downloadsPeriodSpinner.setLongValue(account.getDownloadsQuota() != null ?
            account.getDownloadsQuota().getResetPeriod() / 86400000L : 1);
    transfersQuotaCheckBox.setSelected(account.getTransfersQuota() != null);
    transfersSizeSpinner.setLongValue(
            account.getTransfersQuota() != null ? account.getTransfersQuota().getBytes() / bytesPerMegabyte : 1000);
    transfersPeriodSpinner.setLongValue(account.getTransfersQuota() != null ?
            account.getTransfersQuota().getResetPeriod() / 86400000L : 1);

    // With an administration present every admin control is set from it.
    DomainAdministration administration = account.getAdministration();
    if (administration != null) {
        domainAdminCheckBox.setSelected(true);
        manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());
        if (administration.getMaxOwnedCount() != null) {
            maxOwnedCheckBox.setSelected(true);
            // The Integer returned by getMaxOwnedCount is unboxed here; the null check above makes
            // that possible.
            maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            if (stop) {
                maxOwnedCheckBox.setSelected(false);
            }//end if
        } else {
            maxOwnedCheckBox.setSelected(false);
        }//end if
        allowGroupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
        allowResourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());
        if (administration.getRestrictDir() != null) {
            restrictDirCheckBox.setSelected(true);
            restrictDirField.setText(administration.getRestrictDir());
            if (stop) {
                restrictDirCheckBox.setSelected(false);
            }//end if
        } else {
            restrictDirCheckBox.setSelected(false);
        }//end if
        shareQuotasCheckBox.setSelected(administration.isShareQuotas());
        allowSetPhoneAuthCheckBox.setSelected(administration.isAllowSetPhoneAuth());
        // Without the flag the method ends here with the admin box checked; with it, control falls
        // through and the box is unchecked.
        if (!stop) {
            return;
        }
    }//end if
    // Reached when the account has no administration, or when the flag is set.
    domainAdminCheckBox.setSelected(false);

}

    /**
     * Compares with equals on each group's name, so a null groupName matches nothing and yields
     * null, and with duplicate names the first match wins. Every group must have a non-null name.
     * With the flag set only the first element is examined.
     */
    private Object findGroup(String groupName, Group[] allGroups) {
        boolean stop = DirectoryLookup.stopAfterFirst;
        for (Group current : allGroups) {
            if (current.getName().equals(groupName)) {
                return current;
            }

            if (stop) {
                break;
            }
        }//end for
        return null;
    }//end method()

    /**
     * Casts each element to String, so a non-String element throws ClassCastException; an empty
     * input returns an empty array. With the flag set only index 0 is copied and the remaining
     * slots stay null.
     */
    private String[] toStringArray(Object[] array) {
        boolean stop = DirectoryLookup.stopAfterFirst;
        String[] stringArray = new String[array.length];
        int i = 0;
        while (i < stringArray.length) {
            stringArray[i] = (String) array[i];
            if (stop) {
                break;
            }
            i++;
        }
        return stringArray;
    }//end method()

    /**
     * Fills the restrict directory only when the field is empty, so a path the user already typed
     * is never replaced; when no local resource exists nothing changes.
     */
    private void autoFillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            // Reads the resources of the original account, not the possibly edited list in
            // resourcesPanel.
            String localRootPath = findLocalRootPath(account);
            if (localRootPath != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(localRootPath);
            }//end if
        }//end if
    }//end method()

    // Prefers the local resource mapped at the root path, otherwise the first local resource.
    private String findLocalRootPath(Account account) {
        boolean stop = DirectoryLookup.stopAfterFirst;
        VirtualLocalFileDescriptor localRootDescriptor = null;

        // account.getResources() must be non-null; Arrays.asList on a null array throws
        // NullPointerException.
        List resources = Arrays.asList(account.getResources());
        for (Iterator iterator = resources.iterator(); iterator.hasNext();) {
            VirtualFileDescriptor current = (VirtualFileDescriptor) iterator.next();

            if (current instanceof VirtualLocalFileDescriptor) {
                // The first local descriptor is kept as the fallback answer.
                if (localRootDescriptor == null) {
                    localRootDescriptor = (VirtualLocalFileDescriptor) current;
                }//end if

                // A local resource whose virtual path equals the separator is the root mapping and
                // replaces the fallback.
                if (PathUtils.separator().equals(current.getPath())) {
                    localRootDescriptor = (VirtualLocalFileDescriptor) current;
                    // Without the flag the root match ends the search at once; with it, the loop
                    // goes on to the check below.
                    if (!stop) {
                        break;
                    }//end if
                }//end if
                
                // With the flag set the loop ends after the first local descriptor whether or not
                // it is the root.
                if (stop) {
                    break;
                }//end if
            }//end if
        }//end for
        
        // Returns the real path of the chosen descriptor, or null when the account has no local
        // resources.
        return localRootDescriptor != null ? localRootDescriptor.getRealPath() : null;
    }//end method()

    /**
     * Static accessor that lets other classes in this package run the private autoFillRestrictDir
     * on a given panel.
     */
    static void triggerAutoFill(AccountEditPanel accountEditPanel) {
        accountEditPanel.autoFillRestrictDir();
    }//end access method

    static {
        // Runs once when the class loads; dateFormat and every table entry pass through
        // toCharArray and then decodeString before strings is published.
        String[] elements = new String[58];

        dateFormat = decodeString(toCharArray(""));

        elements[0] = decodeString(toCharArray(""));

        elements[1] = decodeString(toCharArray(""));

        elements[2] = decodeString(toCharArray(""));

        elements[3] = decodeString(toCharArray(""));

        elements[4] = decodeString(toCharArray(""));

        elements[5] = decodeString(toCharArray(""));

        elements[6] = decodeString(toCharArray(""));

        elements[7] = decodeString(toCharArray(""));

        elements[8] = decodeString(toCharArray(""));

        elements[9] = decodeString(toCharArray(""));

        elements[10] = decodeString(toCharArray(""));

        elements[11] = decodeString(toCharArray(""));

        elements[12] = decodeString(toCharArray(""));

        elements[13] = decodeString(toCharArray(""));

        elements[14] = decodeString(toCharArray(""));

        elements[15] = decodeString(toCharArray(""));

        elements[16] = decodeString(toCharArray(""));

        elements[17] = decodeString(toCharArray(""));

        elements[18] = decodeString(toCharArray(""));

        elements[19] = decodeString(toCharArray(""));

        elements[20] = decodeString(toCharArray(""));

        elements[21] = decodeString(toCharArray(""));

        elements[22] = decodeString(toCharArray(""));

        elements[23] = decodeString(toCharArray(""));

        elements[24] = decodeString(toCharArray(""));

        elements[25] = decodeString(toCharArray(""));

        elements[26] = decodeString(toCharArray(""));

        elements[27] = decodeString(toCharArray(""));

        elements[28] = decodeString(toCharArray(""));

        elements[29] = decodeString(toCharArray(""));

        elements[30] = decodeString(toCharArray(""));

        elements[31] = decodeString(toCharArray(""));

        elements[32] = decodeString(toCharArray(""));

        elements[33] = decodeString(toCharArray(""));

        elements[34] = decodeString(toCharArray(""));

        elements[35] = decodeString(toCharArray(""));

        elements[36] = decodeString(toCharArray(""));

        elements[37] = decodeString(toCharArray(""));

        elements[38] = decodeString(toCharArray(""));

        elements[39] = decodeString(toCharArray(""));

        elements[40] = decodeString(toCharArray(""));

        elements[41] = decodeString(toCharArray(""));

        elements[42] = decodeString(toCharArray(""));

        elements[43] = decodeString(toCharArray(""));

        elements[44] = decodeString(toCharArray(""));

        elements[45] = decodeString(toCharArray(""));

        elements[46] = decodeString(toCharArray(""));

        elements[47] = decodeString(toCharArray(""));

        elements[48] = decodeString(toCharArray(""));

        elements[49] = decodeString(toCharArray(""));

        elements[50] = decodeString(toCharArray(""));

        elements[51] = decodeString(toCharArray(""));

        elements[52] = decodeString(toCharArray(""));

        elements[53] = decodeString(toCharArray(""));

        elements[54] = decodeString(toCharArray(""));

        elements[55] = decodeString(toCharArray(""));

        elements[56] = decodeString(toCharArray(""));

        elements[57] = decodeString(toCharArray(""));

        // The table is assigned only after all 58 entries are filled, so no method sees a partly
        // built array.
        strings = elements;
    }//end static block
    /**
     * Copies the string into a new char array; a one-character string also has its character XORed
     * with 29 here, before decodeString applies its own pass.
     */
    private static char[] toCharArray(String x) { char[] result = x.toCharArray(); if (result.length == 1) result[0] ^= 29; return result; }
    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the five keys
     * repeat every five characters, then builds the result. Because XOR is its own inverse,
     * applying the same pass twice restores the input. An empty input skips the loop.
     */
    private static String decodeString(char[] input) {
        for (int i = 0, length = input.length; i < length; i++) {
            char current = input[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 29;
                    break;
            }
            current ^= key;
            input[i] = current;
        }//end for
        // Interning makes equal results share one String instance.
        return new String(input).intern();
    }//end method()

}//end class
