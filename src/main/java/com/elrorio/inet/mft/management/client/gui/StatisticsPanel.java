/*
 * Shows the runtime statistics of one named item and offers three actions for it: a toggle whose
 * running state follows the statistics, a refresh and a reset. The constructor builds label and
 * field pairs, puts them in a tab, adds the button panel, binds the panel to StatisticsEvent on
 * the event context and then fires the refresh once. handleStatistics ignores events for other
 * names and fills every field, formatting dates, byte counts and quotas through resource patterns.
 * destroy removes the event binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ManagementClient;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel extends IdentifiedItem
        implements NavigationItem {

    /**
     * Most of these are StringResource keys; datePatternKey is used directly as a SimpleDateFormat
     * pattern and iconPathKey as a class-loader resource path.
     */
    private static final String
            statusKey,
            activeKey,
            inactiveKey,
            startDateLabelKey,
            stopDateLabelKey,
            currentSessionsLabelKey,
            totalSessionsLabelKey,
            uploadLabelKey,
            downloadLabelKey,
            uploadsQuotaLabelKey,
            downloadsQuotaLabelKey,
            transfersQuotaLabelKey,
            emptyValueKey,
            transferFormatKey,
            quotaFormatKey,
            datePatternKey,
            iconPathKey;

    /**
     * Loaded once in the static block and shared by every instance.
     */
    private static final Icon icon;

    private final JLabel statusLabel;
    private final LabelField statusField;
    private final JLabel startDateLabel;
    private final LabelField startDateField;
    private final JLabel stopDateLabel;
    private final LabelField stopDateField;
    private final JLabel currentSessionsLabel;
    private final LabelField currentSessionsField;
    private final JLabel totalSessionsLabel;
    private final LabelField totalSessionsField;
    private final JLabel uploadLabel;
    private final LabelField uploadField;
    private final JLabel downloadLabel;
    private final LabelField downloadField;
    private final JLabel uploadsQuotaLabel;
    private final LabelField uploadsQuotaField;
    private final JLabel downloadsQuotaLabel;
    private final LabelField downloadsQuotaField;
    private final JLabel transfersQuotaLabel;
    private final LabelField transfersQuotaField;

    private final ToggleServiceAction toggleAction;
    private final Action refreshAction;
    private final Action resetAction;

    /**
     * Assigned before the static block runs, because static initializers run in textual order; it
     * is the constraint used when the button panel is added.
     */
    private static final String BUTTON_PANEL_CONSTRAINT = decodeString(encodeChars(""));

    static {
        transfersQuotaLabelKey = decodeString(encodeChars(""));
        downloadsQuotaLabelKey = decodeString(encodeChars(""));
        emptyValueKey = decodeString(encodeChars(""));
        transferFormatKey = decodeString(encodeChars(""));
        inactiveKey = decodeString(encodeChars(""));
        uploadLabelKey = decodeString(encodeChars(""));
        totalSessionsLabelKey = decodeString(encodeChars(""));
        startDateLabelKey = decodeString(encodeChars(""));
        quotaFormatKey = decodeString(encodeChars(""));
        datePatternKey = decodeString(encodeChars(""));
        statusKey = decodeString(encodeChars(""));
        downloadLabelKey = decodeString(encodeChars(""));
        uploadsQuotaLabelKey = decodeString(encodeChars(""));
        iconPathKey = decodeString(encodeChars(""));
        currentSessionsLabelKey = decodeString(encodeChars(""));
        stopDateLabelKey = decodeString(encodeChars(""));
        activeKey = decodeString(encodeChars(""));
        // The icon is read from the classpath through the class loader of this class, using the
        // path held in iconPathKey.
        icon = new ImageIcon(
                StatisticsPanel.class.getClassLoader().getResource(iconPathKey), "");
    }

    public StatisticsPanel(EventContext eventContext, String name, ManagementClient managementClient) {
        super(eventContext, name);

        boolean enabled = ShowStatisticsAction.enabled;

        statusLabel = new JLabel();
        statusField = new LabelField();
        startDateLabel = new JLabel();
        startDateField = new LabelField();
        stopDateLabel = new JLabel();
        stopDateField = new LabelField();
        currentSessionsLabel = new JLabel();
        currentSessionsField = new LabelField();
        totalSessionsLabel = new JLabel();
        totalSessionsField = new LabelField();
        uploadLabel = new JLabel();
        uploadField = new LabelField();
        downloadLabel = new JLabel();
        downloadField = new LabelField();
        uploadsQuotaLabel = new JLabel();
        uploadsQuotaField = new LabelField();
        downloadsQuotaLabel = new JLabel();
        downloadsQuotaField = new LabelField();
        transfersQuotaLabel = new JLabel();
        transfersQuotaField = new LabelField();
        // actions
        toggleAction = new ToggleServiceAction(this.context, this.name);
        // The same three Action objects back both the buttons and the popup menu, so enabled state
        // and running state are shared. The refresh is fired once at the end of the constructor,
        // after binding to StatisticsEvent, so the first reply can reach this panel.
        refreshAction = new ShowStatisticsAction(this.context, this.name);
        resetAction = new DeleteResourceAction2(this.context, this.name, managementClient);
        // init labels
        setLabelTexts();
        // add tab
        tabbedPane.addTab(toString(), createStatisticsPanel());
        // add button panel
        add(createButtonPanel(), BUTTON_PANEL_CONSTRAINT);
        // register for events
        this.context.bind(StatisticsEvent.class, this);
        // request statistics
        refreshAction.actionPerformed(null);

        if (enabled) {
            Event.counter += 1;
        }
    }

    public void handleStatistics(StatisticsEvent statisticsEvent) {
        // Every item's events share the context, so only events carrying this panel's name are
        // applied.
        if (!statisticsEvent.getName().equals(name)) {
            return;
        }
        Statistics statistics = statisticsEvent.getStatistics();
        // The service counts as running only when it has a start date and no stop date: started
        // and not stopped is active, while stopped or never started is inactive.
        boolean serviceRunning = statistics.getStartDate() != null && statistics.getStopDate() == null;

        statusField.setText(
                new StringResource(context,
                        serviceRunning ? activeKey : inactiveKey).toString());
        toggleAction.setRunning(serviceRunning);

        currentSessionsField.setText(Integer.toString(statistics.getCurrentSessions()));
        totalSessionsField.setText(Integer.toString(statistics.getTotalSessions()));
        startDateField.setText(formatDate(statistics.getStartDate()));
        stopDateField.setText(formatDate(statistics.getStopDate()));

        uploadField.setText(formatTransfers(
                statistics.getBytesUploaded(), statistics.getFilesUploaded()));
        downloadField.setText(formatTransfers(
                statistics.getBytesDownloaded(), statistics.getFilesDownloaded()));
        uploadsQuotaField.setText(formatQuotas(
                statistics.getUploadsQuota(), statistics.getCurrentUploads()));
        downloadsQuotaField.setText(formatQuotas(
                statistics.getDownloadsQuota(), statistics.getCurrentDownloads()));
        transfersQuotaField.setText(formatQuotas(
                statistics.getTransfersQuota(), statistics.getCurrentTransfers()));
    }

    public void showMenu(Component component, int x, int y) {
        // A new popup is built on each call from the shared actions; each item's font is derived
        // as plain.
        JPopupMenu contextMenu = new JPopupMenu();
        JMenuItem serviceStatusItem = new JMenuItem(toggleAction);
        serviceStatusItem.setFont(serviceStatusItem.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(serviceStatusItem);
        JMenuItem refreshStatisticsItem = new JMenuItem(refreshAction);
        refreshStatisticsItem.setFont(refreshStatisticsItem.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(refreshStatisticsItem);
        contextMenu.addSeparator();
        JMenuItem resetStatisticsItem = new JMenuItem(resetAction);
        resetStatisticsItem.setFont(resetStatisticsItem.getFont().deriveFont(Font.PLAIN));
        contextMenu.add(resetStatisticsItem);
        contextMenu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        // unregister from events
        context.unbind(StatisticsEvent.class, this);
    }

    @Override
    public String toString() {
        // The item's name is used for the tab title, the navigation text and event matching.
        return name;
    }

    private void setLabelTexts() {
        statusLabel.setText(new StringResource(context, statusKey).toString());
        currentSessionsLabel.setText(new StringResource(context, currentSessionsLabelKey).toString());
        totalSessionsLabel.setText(new StringResource(context, totalSessionsLabelKey).toString());
        startDateLabel.setText(new StringResource(context, startDateLabelKey).toString());
        stopDateLabel.setText(new StringResource(context, stopDateLabelKey).toString());
        uploadLabel.setText(new StringResource(context, uploadLabelKey).toString());
        downloadLabel.setText(new StringResource(context, downloadLabelKey).toString());
        uploadsQuotaLabel.setText(new StringResource(context, uploadsQuotaLabelKey).toString());
        downloadsQuotaLabel.setText(new StringResource(context, downloadsQuotaLabelKey).toString());
        transfersQuotaLabel.setText(new StringResource(context, transfersQuotaLabelKey).toString());
    }

    private JComponent createStatisticsPanel() {
        // Rows appear in the order they are added; finish is called after the last row is added.
        StandardPanel statisticsPanel = new StandardPanel();
        statisticsPanel.addTextField(statusLabel, statusField);
        statisticsPanel.addTextField(startDateLabel, startDateField);
        statisticsPanel.addTextField(stopDateLabel, stopDateField);
        statisticsPanel.addTextField(currentSessionsLabel, currentSessionsField);
        statisticsPanel.addTextField(totalSessionsLabel, totalSessionsField);
        statisticsPanel.addTextField(uploadLabel, uploadField);
        statisticsPanel.addTextField(downloadLabel, downloadField);
        statisticsPanel.addTextField(uploadsQuotaLabel, uploadsQuotaField);
        statisticsPanel.addTextField(downloadsQuotaLabel, downloadsQuotaField);
        statisticsPanel.addTextField(transfersQuotaLabel, transfersQuotaField);
        statisticsPanel.finish();

        statisticsPanel.useEmptyBorder();

        return statisticsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel refreshButtonsPanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(toggleAction),
                        new JButton(refreshAction)
                }, FlowLayout.LEFT);

        JPanel deleteButtonsPanel = UITools.createButtonsPanel(
                new JButton[]{new JButton(resetAction)}, FlowLayout.RIGHT);
        // Toggle and refresh are placed on the left and reset on the right, anchored WEST within
        // one horizontal row.
        JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[]{
                refreshButtonsPanel,
                deleteButtonsPanel
        }, GridBagConstraints.WEST, false);
        // add border to button panel
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private String formatDate(Date date) {
        // A null date shows the shared empty-value text; a new SimpleDateFormat is built per call.
        return date != null ?
                new SimpleDateFormat(datePatternKey).format(date) :
                new StringResource(context, emptyValueKey).toString();
    }

    private String formatTransfers(long bytes, long files) {
        // The pattern receives the formatted byte count first and the file count second; for
        // example, 2048 bytes and 3 files pass ByteFormat.format(2048) and 3.
        Object[] parameters = {
                ByteFormat.format(bytes),
                new Long(files)
        };
        return new StringResource(context, transferFormatKey).toString(parameters);
    }

    private String formatQuotas(Long quota, Long transfers) {
        // A null quota shows the empty-value text. Otherwise transfers is unboxed, so it must be
        // non-null; for example, quota 1000 and current 250 pass ByteFormat.format(250) and then
        // ByteFormat.format(1000).
        if (quota != null) {
            Object[] parameters = {
                    ByteFormat.format(transfers.longValue()),
                    ByteFormat.format(quota.longValue())
            };
            return new StringResource(context, quotaFormatKey).toString(parameters);
        } else {
            return new StringResource(context, emptyValueKey).toString();
        }
    }

    // first step of decoding a stored string
    private static char[] encodeChars(String source) {
        // Only a one-character input is changed here, with its single char XORed by 58; longer
        // input passes through unchanged.
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 58;
        }
        return chars;
    }

    // second step of decoding a stored string
    private static String decodeString(char[] chars) {
        // Changes the array in place, XORing each char with one of five constants (three are
        // written as char literals) picked by its index modulo 5, and interns the result.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '=';
                    break;

                case 1:
                    chars[i] ^= 'l';
                    break;

                case 2:
                    chars[i] ^= 19;
                    break;

                case 3:
                    chars[i] ^= 'a';
                    break;

                default:
                    chars[i] ^= 58;
            }
        }
        return new String(chars).intern();
    }
}
