/*
 * The panel lets a user view and edit the service limits of one domain: connection counts, session
 * download and upload counts, per-file size caps, periodic upload, download and transfer quotas,
 * and account and IP authorization limits. The constructor takes each limit's current descriptor
 * from the given DomainDescriptor and builds a check box with one or more spinners for it. It then
 * lays the controls out and calls reload, which copies the descriptors into the controls. apply
 * works the other way: it rebuilds the descriptor fields from the controls, while
 * collectDescriptors builds a new array from the controls and leaves the fields alone. The
 * spinners show megabytes, days and minutes, while the descriptors hold bytes and milliseconds, so
 * reload divides by the same factors that apply and collectDescriptors multiply by.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * Limits panel
 */
public final class ServiceLimitsPanel extends IdentifiedItem {

    /**
     * These label texts are each wrapped in a StringResource together with the event context in
     * initTexts, and the resulting text goes on a check box or label; they are set once in the
     * static initializer below.
     */
    private static final String maxConcurrentConnectionsText;
    private static final String maxIpConnectionsText;
    private static final String fileUploadSizeText;
    private static final String fileDownloadSizeText;
    private static final String sessionUploadsText;
    private static final String sessionDownloadsText;
    private static final String uploadsText;
    private static final String downloadsText;
    private static final String transfersText;
    private static final String amountLabelText;
    private static final String periodLabelText;
    private static final String accountAuthorizationText;
    private static final String ipAuthorizationText;
    private static final String maxAttemptsText;
    private static final String restoringTimeoutText;

    /**
     * Nine shared strings, used by index: [0] is the tab title and toString result, [2] and [5]
     * are the column and row arguments of the MigLayout, [1], [3] and [4] are component
     * constraints in createLimitsPanel, [6] and [7] are the timeout and size label texts, and [8]
     * is the constraint for the buttons panel.
     */
    private static final String[] textTable;

    static {
        // Each static final field must be assigned exactly once before the block ends, so the
        // order of these assignments does not matter as long as none is read before it is set.
        String[] table = new String[9];
        fileDownloadSizeText = decodeString(encodeChars(""));
        periodLabelText = decodeString(encodeChars(""));
        maxIpConnectionsText = decodeString(encodeChars(""));
        transfersText = decodeString(encodeChars(""));
        accountAuthorizationText = decodeString(encodeChars(""));
        sessionDownloadsText = decodeString(encodeChars(""));
        fileUploadSizeText = decodeString(encodeChars(""));
        sessionUploadsText = decodeString(encodeChars(""));
        maxConcurrentConnectionsText = decodeString(encodeChars(""));
        ipAuthorizationText = decodeString(encodeChars(""));
        downloadsText = decodeString(encodeChars(""));
        restoringTimeoutText = decodeString(encodeChars(""));
        amountLabelText = decodeString(encodeChars(""));
        uploadsText = decodeString(encodeChars(""));
        maxAttemptsText = decodeString(encodeChars(""));
        table[0] = decodeString(encodeChars(""));
        table[1] = decodeString(encodeChars(""));
        table[2] = decodeString(encodeChars(""));
        table[3] = decodeString(encodeChars(""));
        table[4] = decodeString(encodeChars(""));
        table[5] = decodeString(encodeChars(""));
        table[6] = decodeString(encodeChars(""));
        table[7] = decodeString(encodeChars(""));
        table[8] = decodeString(encodeChars(""));
        textTable = table;
        // The icon field is declared further down, but Java allows a static initializer to assign
        // a field declared later in the class; the image is located relative to this class through
        // Class.getResource.
        icon = new ImageIcon(ServiceLimitsPanel.class.getResource(decodeString(encodeChars(""))), "");
    }

    private static final Icon icon;

    /**
     * 1024 * 1024 = 1,048,576 bytes per megabyte; a spinner value of 100 becomes 104,857,600
     * bytes, and reload divides by the same factor to show it again as 100.
     */
    private static final int BYTES_PER_MB = 1024 * 1024;

    /**
     * These hold the limits the panel currently treats as applied, one per limit kind; null means
     * that limit is switched off. The constructor fills them from the domain, apply replaces them
     * and reload reads them, which is why they are not final.
     */
    private MaxConcurrentConnectionsServiceDescriptor concurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor ipConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor sessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor sessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor fileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor fileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor uploadsDescriptor;
    private MaxDownloadsServiceDescriptor downloadsDescriptor;
    private MaxTransfersServiceDescriptor transfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    /**
     * Each limit has a check box that decides whether the limit exists at all, plus spinners
     * holding its value in the units the panel shows.
     */
    private final JCheckBox concurrentConnectionsCheck;
    private final IntegerSpinner concurrentConnectionsSpinner;

    private final JCheckBox ipConnectionsCheck;
    private final IntegerSpinner ipConnectionsSpinner;

    private final JCheckBox sessionDownloadsCheck;
    private final IntegerSpinner sessionDownloadsSpinner;

    private final JCheckBox sessionUploadsCheck;
    private final IntegerSpinner sessionUploadsSpinner;

    /**
     * The file size spinners hold megabytes; the label beside each is not tied to the check box.
     */
    private final JCheckBox fileDownloadSizeCheck;
    private final IntegerSpinner fileDownloadSizeSpinner;
    private final JLabel fileDownloadSizeLabel;

    private final JCheckBox fileUploadSizeCheck;
    private final IntegerSpinner fileUploadSizeSpinner;
    private final JLabel fileUploadSizeLabel;

    /**
     * For the periodic quotas the amount spinner holds megabytes and the period spinner holds
     * days.
     */
    private final JCheckBox uploadsCheck;
    private final IntegerSpinner uploadsSpinner;
    private final JLabel uploadsLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;

    private final JCheckBox downloadsCheck;
    private final IntegerSpinner downloadsSpinner;
    private final JLabel downloadsLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;

    private final JCheckBox transfersCheck;
    private final IntegerSpinner transfersSpinner;
    private final JLabel transfersLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;

    /**
     * For authorization the attempts spinner holds a plain count, and the timeout and restoring
     * spinners hold minutes.
     */
    private final JCheckBox accountAuthorizationCheck;
    private final IntegerSpinner accountAuthorizationAttemptsSpinner;
    private final JLabel accountAuthorizationAttemptsLabel;
    private final IntegerSpinner accountAuthorizationTimeoutSpinner;
    private final JLabel accountAuthorizationTimeoutLabel;
    private final IntegerSpinner accountAuthorizationRestoringSpinner;
    private final JLabel accountAuthorizationRestoringLabel;

    private final JCheckBox ipAuthorizationCheck;
    private final IntegerSpinner ipAuthorizationAttemptsSpinner;
    private final JLabel ipAuthorizationAttemptsLabel;
    private final IntegerSpinner ipAuthorizationTimeoutSpinner;
    private final JLabel ipAuthorizationTimeoutLabel;
    private final IntegerSpinner ipAuthorizationRestoringSpinner;
    private final JLabel ipAuthorizationRestoringLabel;

    /**
     * These two action objects are shared by the buttons and the popup menu items, so both kinds
     * of control run the same code and share one Swing enabled state.
     */
    private final Action applyAction;
    private final Action resetAction;
    public static int initCounter;

    /**
     * The descriptor must not be null, since its name is read first. Controls must exist before
     * initTexts, createLimitsPanel and reload use them, and reload runs last so the controls
     * reflect the descriptors found here rather than their construction values.
     */
    public ServiceLimitsPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        int count = initCounter;
        concurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor) descriptor
                .findServiceDescriptor(MaxConcurrentConnectionsServiceDescriptor.class);
        concurrentConnectionsCheck = new JCheckBox();
        // The trailing 100 equals the value reload writes into this spinner when the limit is
        // absent.
        concurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        // The controller is not kept in a field; it is built only to link this check box to the
        // spinner it is given.
        new EnablingController(concurrentConnectionsCheck, concurrentConnectionsSpinner);
        ipConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) descriptor
                .findServiceDescriptor(MaxIPConnectionsServiceDescriptor.class);
        ipConnectionsCheck = new JCheckBox();
        ipConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(ipConnectionsCheck, ipConnectionsSpinner);
        sessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) descriptor
                .findServiceDescriptor(MaxSessionDownloadsServiceDescriptor.class);
        sessionDownloadsCheck = new JCheckBox();
        sessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionDownloadsCheck, sessionDownloadsSpinner);
        sessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) descriptor
                .findServiceDescriptor(MaxSessionUploadsServiceDescriptor.class);
        sessionUploadsCheck = new JCheckBox();
        sessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(sessionUploadsCheck, sessionUploadsSpinner);
        fileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor) descriptor
                .findServiceDescriptor(MaxFileDownloadSizeServiceDescriptor.class);
        fileDownloadSizeCheck = new JCheckBox();
        fileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileDownloadSizeLabel = new JLabel();
        new EnablingController(fileDownloadSizeCheck, fileDownloadSizeSpinner);
        fileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor) descriptor
                .findServiceDescriptor(MaxFileUploadSizeServiceDescriptor.class);
        fileUploadSizeCheck = new JCheckBox();
        fileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        fileUploadSizeLabel = new JLabel();
        new EnablingController(fileUploadSizeCheck, fileUploadSizeSpinner);
        uploadsDescriptor = (MaxUploadsServiceDescriptor) descriptor
                .findServiceDescriptor(MaxUploadsServiceDescriptor.class);
        uploadsCheck = new JCheckBox();
        // The trailing 1000 matches the fallback amount reload uses for the three quota rows.
        uploadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsLabel = new JLabel();
        // The period spinner is built with three numbers, and reload shows 1 day when no
        // descriptor exists.
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsCheck, uploadsSpinner, uploadsPeriodSpinner);
        downloadsDescriptor = (MaxDownloadsServiceDescriptor) descriptor
                .findServiceDescriptor(MaxDownloadsServiceDescriptor.class);
        downloadsCheck = new JCheckBox();
        downloadsSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsCheck, downloadsSpinner, downloadsPeriodSpinner);
        transfersDescriptor = (MaxTransfersServiceDescriptor) descriptor
                .findServiceDescriptor(MaxTransfersServiceDescriptor.class);
        transfersCheck = new JCheckBox();
        transfersSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersCheck, transfersSpinner, transfersPeriodSpinner);
        // The upload and download quota boxes are given to BoxController as one group and the
        // combined transfers box as another; how selecting in one group affects the other is
        // decided by BoxController.
        new BoxController(new JCheckBox[]{uploadsCheck, downloadsCheck}, new JCheckBox[]{transfersCheck});
        accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor) descriptor
                .findServiceDescriptor(AccountAuthorizationServiceDescriptor.class);
        accountAuthorizationCheck = new JCheckBox();
        accountAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAuthorizationAttemptsLabel = new JLabel();
        accountAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountAuthorizationTimeoutLabel = new JLabel();
        // The trailing 0 matches the restoring timeout reload shows when no account authorization
        // descriptor exists.
        accountAuthorizationRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountAuthorizationRestoringLabel = new JLabel();
        // One controller covers all three authorization spinners; the labels are not passed to it.
        new EnablingController(accountAuthorizationCheck, new JComponent[]{accountAuthorizationAttemptsSpinner, accountAuthorizationTimeoutSpinner, accountAuthorizationRestoringSpinner});
        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor) descriptor
                .findServiceDescriptor(IPAuthorizationServiceDescriptor.class);
        ipAuthorizationCheck = new JCheckBox();
        ipAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthorizationAttemptsLabel = new JLabel();
        ipAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthorizationTimeoutLabel = new JLabel();
        ipAuthorizationRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipAuthorizationRestoringLabel = new JLabel();
        new EnablingController(ipAuthorizationCheck, new JComponent[]{ipAuthorizationAttemptsSpinner, ipAuthorizationTimeoutSpinner, ipAuthorizationRestoringSpinner});
        // Both actions receive this panel, so the apply action calls back into apply on this
        // instance.
        applyAction = new ApplyAction(this.context, this);
        resetAction = new ReloadAction(this.context, this);
        initTexts();
        // The tab title comes from toString, that is textTable[0].
        tabbedPane.addTab(toString(), createLimitsPanel());
        // The buttons panel is added to this component itself, outside the tab, with constraint
        // textTable[8].
        add(createButtonsPanel(), textTable[8]);
        // Without this call every box would stay cleared and the spinners would keep their
        // construction values, whatever the domain already had.
        reload();
        if (count != 0) {
            int eventCount = Event.counter;
            eventCount++;
            Event.counter = eventCount;
        }
    }

    /**
     * Builds one new descriptor for each selected check box, in a fixed order, converting units on
     * the way; it does not change the panel's descriptor fields. With no box selected it returns
     * an empty array rather than null.
     */
    public ServiceDescriptor[] collectDescriptors() {
        List list = new ArrayList();
        if (concurrentConnectionsCheck.isSelected()) {
            list.add(new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()));
        }
        if (ipConnectionsCheck.isSelected()) {
            list.add(new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()));
        }
        if (sessionDownloadsCheck.isSelected()) {
            list.add(new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()));
        }
        if (sessionUploadsCheck.isSelected()) {
            list.add(new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()));
        }
        if (fileDownloadSizeCheck.isSelected()) {
            // Megabytes become bytes here; a spinner value of 250 gives 250 * 1,048,576 =
            // 262,144,000.
            list.add(new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * BYTES_PER_MB));
        }
        if (fileUploadSizeCheck.isSelected()) {
            list.add(new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * BYTES_PER_MB));
        }
        if (uploadsCheck.isSelected()) {
            // The amount is converted to bytes, and the period from days to milliseconds,
            // multiplying left to right from the spinner value: 7 days gives 7 * 24 * 60 * 60 *
            // 1000 = 604,800,000.
            list.add(new MaxUploadsServiceDescriptor(uploadsSpinner.getLongValue() * BYTES_PER_MB, uploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }
        if (downloadsCheck.isSelected()) {
            list.add(new MaxDownloadsServiceDescriptor(downloadsSpinner.getLongValue() * BYTES_PER_MB, downloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }
        if (transfersCheck.isSelected()) {
            list.add(new MaxTransfersServiceDescriptor(transfersSpinner.getLongValue() * BYTES_PER_MB, transfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }
        if (accountAuthorizationCheck.isSelected()) {
            // Attempts pass through as a count, while both timeouts go from minutes to
            // milliseconds: 3 minutes gives 3 * 60 * 1000 = 180,000.
            list.add(new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(), accountAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000, accountAuthorizationRestoringSpinner.getLongValue() * 60 * 1000));
        }
        if (ipAuthorizationCheck.isSelected()) {
            list.add(new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(), ipAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000, ipAuthorizationRestoringSpinner.getLongValue() * 60 * 1000));
        }
        // The list is raw, so the cast is needed; sizing the array to the list lets toArray fill
        // it directly.
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    /**
     * Overwrites all eleven descriptor fields from the controls, using the same unit conversions
     * as collectDescriptors; a cleared box stores null, so a later reload shows that limit cleared
     * with its fallback value. Nothing in this method passes the new descriptors anywhere else.
     */
    public void apply() {
        concurrentConnectionsDescriptor = concurrentConnectionsCheck.isSelected() ? new MaxConcurrentConnectionsServiceDescriptor(concurrentConnectionsSpinner.getIntValue()) : null;
        ipConnectionsDescriptor = ipConnectionsCheck.isSelected() ? new MaxIPConnectionsServiceDescriptor(ipConnectionsSpinner.getIntValue()) : null;
        sessionDownloadsDescriptor = sessionDownloadsCheck.isSelected() ? new MaxSessionDownloadsServiceDescriptor(sessionDownloadsSpinner.getIntValue()) : null;
        sessionUploadsDescriptor = sessionUploadsCheck.isSelected() ? new MaxSessionUploadsServiceDescriptor(sessionUploadsSpinner.getIntValue()) : null;
        fileDownloadSizeDescriptor = fileDownloadSizeCheck.isSelected() ? new MaxFileDownloadSizeServiceDescriptor(fileDownloadSizeSpinner.getLongValue() * BYTES_PER_MB) : null;
        fileUploadSizeDescriptor = fileUploadSizeCheck.isSelected() ? new MaxFileUploadSizeServiceDescriptor(fileUploadSizeSpinner.getLongValue() * BYTES_PER_MB) : null;
        uploadsDescriptor = uploadsCheck.isSelected() ? new MaxUploadsServiceDescriptor(uploadsSpinner.getLongValue() * BYTES_PER_MB, uploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        downloadsDescriptor = downloadsCheck.isSelected() ? new MaxDownloadsServiceDescriptor(downloadsSpinner.getLongValue() * BYTES_PER_MB, downloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        transfersDescriptor = transfersCheck.isSelected() ? new MaxTransfersServiceDescriptor(transfersSpinner.getLongValue() * BYTES_PER_MB, transfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000) : null;
        accountAuthorizationDescriptor = accountAuthorizationCheck.isSelected() ? new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(), accountAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000, accountAuthorizationRestoringSpinner.getLongValue() * 60 * 1000) : null;
        ipAuthorizationDescriptor = ipAuthorizationCheck.isSelected() ? new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(), ipAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000, ipAuthorizationRestoringSpinner.getLongValue() * 60 * 1000) : null;
    }

    /**
     * Copies each descriptor field into its controls. A null field clears the check box and puts a
     * fallback in the spinners: 100, 1000, 1 day, 3 attempts, 3 minutes or 0 minutes depending on
     * the row. Stored values are cut by integer division, so 1,572,864 bytes (1.5 MB) shows as 1,
     * and a later apply stores 1,048,576.
     */
    public void reload() {
        int count = initCounter;

        concurrentConnectionsCheck.setSelected(concurrentConnectionsDescriptor != null);
        concurrentConnectionsSpinner.setIntValue(concurrentConnectionsDescriptor != null ? concurrentConnectionsDescriptor.getValue() : 100);
        ipConnectionsCheck.setSelected(ipConnectionsDescriptor != null);
        ipConnectionsSpinner.setIntValue(ipConnectionsDescriptor != null ? ipConnectionsDescriptor.getValue() : 100);
        sessionDownloadsCheck.setSelected(sessionDownloadsDescriptor != null);
        sessionDownloadsSpinner.setIntValue(sessionDownloadsDescriptor != null ? sessionDownloadsDescriptor.getValue() : 100);
        sessionUploadsCheck.setSelected(sessionUploadsDescriptor != null);
        sessionUploadsSpinner.setIntValue(sessionUploadsDescriptor != null ? sessionUploadsDescriptor.getValue() : 100);
        fileDownloadSizeCheck.setSelected(fileDownloadSizeDescriptor != null);
        // The size rows use the long setter because the byte value divided by BYTES_PER_MB is
        // computed in long arithmetic whenever getValue returns a long.
        fileDownloadSizeSpinner.setLongValue(fileDownloadSizeDescriptor != null ? fileDownloadSizeDescriptor.getValue() / BYTES_PER_MB : 100);
        fileUploadSizeCheck.setSelected(fileUploadSizeDescriptor != null);
        fileUploadSizeSpinner.setLongValue(fileUploadSizeDescriptor != null ? fileUploadSizeDescriptor.getValue() / BYTES_PER_MB : 100);
        uploadsCheck.setSelected(uploadsDescriptor != null);
        uploadsSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getValue() / BYTES_PER_MB : 1000);
        // The period is brought from milliseconds to days in four divisions: 172,800,000 / 24 / 60
        // / 60 / 1000 = 2, while a 36-hour period of 129,600,000 shows as 1.
        uploadsPeriodSpinner.setLongValue(uploadsDescriptor != null ? uploadsDescriptor.getResetPeriod() / 24 / 60 / 60 / 1000 : 1);
        downloadsCheck.setSelected(downloadsDescriptor != null);
        downloadsSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getValue() / BYTES_PER_MB : 1000);
        downloadsPeriodSpinner.setLongValue(downloadsDescriptor != null ? downloadsDescriptor.getResetPeriod() / 24 / 60 / 60 / 1000 : 1);
        transfersCheck.setSelected(transfersDescriptor != null);
        transfersSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getValue() / BYTES_PER_MB : 1000);
        transfersPeriodSpinner.setLongValue(transfersDescriptor != null ? transfersDescriptor.getResetPeriod() / 24 / 60 / 60 / 1000 : 1);
        accountAuthorizationCheck.setSelected(accountAuthorizationDescriptor != null);
        accountAuthorizationAttemptsSpinner.setIntValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxAttempts() : 3);
        // Minutes are recovered the same way: 180,000 / 60 / 1000 = 3.
        accountAuthorizationTimeoutSpinner.setLongValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getMaxTimeout() / 60 / 1000 : 3);
        accountAuthorizationRestoringSpinner.setLongValue(accountAuthorizationDescriptor != null ? accountAuthorizationDescriptor.getRestoringTimeout() / 60 / 1000 : 0);
        ipAuthorizationCheck.setSelected(ipAuthorizationDescriptor != null);
        ipAuthorizationAttemptsSpinner.setIntValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxAttempts() : 3);
        ipAuthorizationTimeoutSpinner.setLongValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getMaxTimeout() / 60 / 1000 : 3);
        ipAuthorizationRestoringSpinner.setLongValue(ipAuthorizationDescriptor != null ? ipAuthorizationDescriptor.getRestoringTimeout() / 60 / 1000 : 0);
        if (Event.counter != 0) {
            count++;
            initCounter = count;
        }
    }

    /**
     * A new popup is built on every call and shown at the given point relative to the component;
     * its items wrap the same actions as the buttons.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem applyItem = new JMenuItem(applyAction);
        // deriveFont(Font.PLAIN) keeps the family and size but sets the style to plain, whatever
        // style the item's font started with.
        applyItem.setFont(applyItem.getFont().deriveFont(Font.PLAIN));
        menu.add(applyItem);
        JMenuItem resetItem = new JMenuItem(resetAction);
        resetItem.setFont(resetItem.getFont().deriveFont(Font.PLAIN));
        menu.add(resetItem);
        menu.show(component, x, y);
    }

    /**
     * Returns the same text as the tab title, textTable[0].
     */
    public String getText() {
        return toString();
    }

    /**
     * The icon is static, so every panel of this type returns one shared instance.
     */
    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return textTable[0];
    }

    /**
     * Each text is resolved through a StringResource built with this panel's context and set once.
     * Some texts serve several controls: the amount and period labels are shared by the three
     * quota rows, textTable[7] by both size rows, and the attempts, timeout and restoring texts by
     * both authorization rows.
     */
    private void initTexts() {
        concurrentConnectionsCheck.setText(new StringResource(context, maxConcurrentConnectionsText).toString());
        ipConnectionsCheck.setText(new StringResource(context, maxIpConnectionsText).toString());
        sessionDownloadsCheck.setText(new StringResource(context, sessionDownloadsText).toString());
        sessionUploadsCheck.setText(new StringResource(context, sessionUploadsText).toString());
        fileDownloadSizeCheck.setText(new StringResource(context, fileDownloadSizeText).toString());
        fileDownloadSizeLabel.setText(new StringResource(context, textTable[7]).toString());
        fileUploadSizeCheck.setText(new StringResource(context, fileUploadSizeText).toString());
        fileUploadSizeLabel.setText(new StringResource(context, textTable[7]).toString());
        uploadsCheck.setText(new StringResource(context, uploadsText).toString());
        uploadsLabel.setText(new StringResource(context, amountLabelText).toString());
        uploadsPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        downloadsCheck.setText(new StringResource(context, downloadsText).toString());
        downloadsLabel.setText(new StringResource(context, amountLabelText).toString());
        downloadsPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        transfersCheck.setText(new StringResource(context, transfersText).toString());
        transfersLabel.setText(new StringResource(context, amountLabelText).toString());
        transfersPeriodLabel.setText(new StringResource(context, periodLabelText).toString());
        accountAuthorizationCheck.setText(new StringResource(context, accountAuthorizationText).toString());
        accountAuthorizationAttemptsLabel.setText(new StringResource(context, maxAttemptsText).toString());
        accountAuthorizationTimeoutLabel.setText(new StringResource(context, textTable[6]).toString());
        accountAuthorizationRestoringLabel.setText(new StringResource(context, restoringTimeoutText).toString());
        ipAuthorizationCheck.setText(new StringResource(context, ipAuthorizationText).toString());
        ipAuthorizationAttemptsLabel.setText(new StringResource(context, maxAttemptsText).toString());
        ipAuthorizationTimeoutLabel.setText(new StringResource(context, textTable[6]).toString());
        ipAuthorizationRestoringLabel.setText(new StringResource(context, restoringTimeoutText).toString());
    }

    private JPanel createLimitsPanel() {
        // Controls are added one limit after another in a fixed order; textTable[3] goes on the
        // final control of each limit's group, textTable[1] on the amount spinner of each quota
        // row and textTable[4] on the attempts spinner of each authorization row, so changing the
        // order or these constraints changes the grid.
        JPanel panel = new JPanel(new MigLayout("", textTable[2], textTable[5]));
        panel.add(concurrentConnectionsCheck);
        panel.add(concurrentConnectionsSpinner, textTable[3]);
        panel.add(ipConnectionsCheck);
        panel.add(ipConnectionsSpinner, textTable[3]);
        panel.add(sessionDownloadsCheck);
        panel.add(sessionDownloadsSpinner, textTable[3]);
        panel.add(sessionUploadsCheck);
        panel.add(sessionUploadsSpinner, textTable[3]);
        panel.add(fileDownloadSizeCheck);
        panel.add(fileDownloadSizeSpinner);
        panel.add(fileDownloadSizeLabel, textTable[3]);
        panel.add(fileUploadSizeCheck);
        panel.add(fileUploadSizeSpinner);
        panel.add(fileUploadSizeLabel, textTable[3]);
        panel.add(uploadsCheck);
        panel.add(uploadsSpinner, textTable[1]);
        panel.add(uploadsLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, textTable[3]);
        panel.add(downloadsCheck);
        panel.add(downloadsSpinner, textTable[1]);
        panel.add(downloadsLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, textTable[3]);
        panel.add(transfersCheck);
        panel.add(transfersSpinner, textTable[1]);
        panel.add(transfersLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel, textTable[3]);
        panel.add(accountAuthorizationCheck);
        panel.add(accountAuthorizationAttemptsSpinner, textTable[4]);
        panel.add(accountAuthorizationAttemptsLabel);
        panel.add(accountAuthorizationTimeoutSpinner);
        panel.add(accountAuthorizationTimeoutLabel);
        panel.add(accountAuthorizationRestoringSpinner);
        panel.add(accountAuthorizationRestoringLabel, textTable[3]);
        panel.add(ipAuthorizationCheck);
        panel.add(ipAuthorizationAttemptsSpinner, textTable[4]);
        panel.add(ipAuthorizationAttemptsLabel);
        panel.add(ipAuthorizationTimeoutSpinner);
        panel.add(ipAuthorizationTimeoutLabel);
        panel.add(ipAuthorizationRestoringSpinner);
        panel.add(ipAuthorizationRestoringLabel, textTable[3]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // The two buttons share their actions with the popup menu; the empty border adds 12 pixels
        // above the buttons and none on the other sides.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(applyAction), new JButton(resetAction)}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Turns the string into a new char array; only an array of exactly one char is XORed with 0xB
     * before it goes to decodeString, and longer or empty ones pass through unchanged.
     */
    private static char[] encodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xB;
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants, cycling through five key values
    private static String decodeString(char[] chars) {
        // The array is changed in place, so callers pass the fresh array from encodeChars. The
        // result is interned, so equal texts share one String instance.
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char c = chars[index];
            int key;
            // The key depends on the position modulo 5, so positions 0, 5, 10 and so on share the
            // first key. Because XOR undoes itself, applying the same key twice gives back the
            // original char.
            switch (index % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[index] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /** Applies the limits set in the panel to its descriptors, as {@link ReloadAction} reloads them. */
    private static final class ApplyAction extends ContextAction {

        /**
         * The panel whose apply method this action runs.
         */
        private final ServiceLimitsPanel controller;

        /**
         * The two strings are handed to ContextAction together with the context; a null controller
         * is rejected here rather than when the action first fires.
         */
        ApplyAction(EventContext context, ServiceLimitsPanel controller) {
            super(context, decodeString(encodeChars("")), decodeString(encodeChars("")));
            Assert.notNull(controller);
            this.controller = controller;
        }

        /**
         * The action only calls apply on the panel and does nothing else.
         */
        public void actionPerformed(ActionEvent event) {
            controller.apply();
        }
    }
}
