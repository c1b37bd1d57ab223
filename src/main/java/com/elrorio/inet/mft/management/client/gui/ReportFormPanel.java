/*
 * A form for building a new Report: its name, description and user name, an optional start and end
 * date, and the metrics chosen from those the client settings list. The constructor creates the
 * metrics list, sets the texts from resource keys, then lays the rows out on the StandardPanel
 * given to the superclass. buildReport reads the fields as they are at the time of the call and
 * creates a new Report. isCorrect checks only that the name is not empty; when it is, it shows a
 * notification and moves focus to the field. Each date applies only when its check box is
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * The form of a new report ({@link ReportAddAction}): what a {@link Report} holds that its maker
 * chooses: its name (a report is known by it), its description, the user and the period of the audit
 * records it reads ({@link Report#accepts}) and the metrics it keeps, out of those the client offers
 * ({@link ClientSettings#getMetrics()}). Its texts are resource keys, hidden (empty) like those of the
 * sibling forms.
 */
final class ReportFormPanel extends FormPanel {

    private static final String titleKey = "";
    private static final String descriptionKey = "";
    private static final String nameLabelKey = "";
    private static final String descriptionLabelKey = "";
    private static final String userLabelKey = "";
    private static final String startLabelKey = "";
    private static final String endLabelKey = "";
    private static final String metricsLabelKey = "";
    private static final String errorTitleKey = "";
    private static final String emptyNameKey = "";

    /**
     * The name is the only field that isCorrect checks.
     */
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(20);
    private final JLabel descriptionLabel = new JLabel();
    private final JTextField descriptionField = new JTextField(20);
    private final JLabel userLabel = new JLabel();
    private final JTextField userField = new JTextField(20);
    private final JCheckBox startBox = new JCheckBox();
    /**
     * Both spinners start at the time the panel is created, not at the time a report is built.
     */
    private final JSpinner startSpinner = createDateSpinner();
    private final JCheckBox endBox = new JCheckBox();
    private final JSpinner endSpinner = createDateSpinner();
    private final JLabel metricsLabel = new JLabel();
    private final SelectableList metricsList;

    public ReportFormPanel(EventContext context) {
        super(context, new StandardPanel());
        metricsList = new SelectableList(new ClientSettings(this.context).getMetrics(), true);
        initTexts();
        layoutForm();
    }

    /** A new report of what the form holds; each chosen metrics is a copy of its own. */
    public Report buildReport() {
        Report report = new Report();
        // The text fields are trimmed, so a name typed as "  Weekly  " is stored as "Weekly".
        report.setName(nameField.getText().trim());
        report.setDescription(descriptionField.getText().trim());
        report.setUsername(userField.getText().trim());
        // When a box is cleared, the report gets null for that date and the spinner's value is
        // ignored.
        report.setStartDate(startBox.isSelected() ? (Date) startSpinner.getValue() : null);
        report.setEndDate(endBox.isSelected() ? (Date) endSpinner.getValue() : null);
        Object[] selected = metricsList.getSelected();
        // The array has one slot for each selected item, in the order getSelected returns them. No
        // selection gives an empty array, not null.
        Metrics[] metrics = new Metrics[selected.length];
        for (int i = 0; i < selected.length; i++) {
            // Each chosen Metrics is cloned instead of being passed on as is, so the report and
            // the list do not hold the same objects.
            metrics[i] = (Metrics) ((Metrics) selected[i]).clone();
        }
        report.setMetricses(metrics);
        return report;
    }

    public boolean isCorrect() {
        try {
            // notEmpty throws a VerificationException when the field fails its check. The
            // exception carries the message and the component to focus.
            ComponentVerifier.notEmpty(nameField, emptyNameKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            // Focus moves to the failing field so the user can correct it right away.
            e.getComponent().requestFocus();
            return false;
        }
    }

    private static JSpinner createDateSpinner() {
        // The null bounds leave the date unlimited in both directions, and DAY_OF_YEAR makes each
        // arrow step move the date by one day.
        return new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
    }

    private void initTexts() {
        // The title and description go to the note panel that FormPanel provides, not to the form
        // rows.
        notePanel.addContentLabel(text(titleKey), text(descriptionKey));
        nameLabel.setText(text(nameLabelKey));
        descriptionLabel.setText(text(descriptionLabelKey));
        userLabel.setText(text(userLabelKey));
        startBox.setText(text(startLabelKey));
        endBox.setText(text(endLabelKey));
        metricsLabel.setText(text(metricsLabelKey));
    }

    private String text(String key) {
        return new StringResource(context, key).toString();
    }

    private void layoutForm() {
        // The cast depends on contentPanel being the StandardPanel the constructor passed to the
        // superclass.
        StandardPanel form = (StandardPanel) contentPanel;
        form.addTextField(nameLabel, nameField);
        form.addTextField(descriptionLabel, descriptionField);
        form.addTextField(userLabel, userField);
        form.addSpinner(startBox, startSpinner);
        form.addSpinner(endBox, endSpinner);
        form.addComponent(metricsLabel, new JScrollPane(metricsList));
        // These controllers are not stored in any field. Each is created for one box and the
        // spinner in the same row.
        new EnablingController(startBox, new JComponent[] { startSpinner });
        new EnablingController(endBox, new JComponent[] { endSpinner });
        // finish is called after every row has been added.
        form.finish();
    }
}
