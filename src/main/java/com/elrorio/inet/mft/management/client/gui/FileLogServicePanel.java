/*
 * Editor panel for a file-based log service descriptor. It has a directory text field with a
 * browse button, four mutually exclusive strategy radio buttons and a size spinner counted in
 * megabytes. setDescriptor fills the controls from a FileLogServiceDescriptor, and getDescriptor
 * builds a new one from them, mapping each radio to a fixed strategy name and converting megabytes
 * to bytes. isCorrect checks the directory field and reports failures through a notification. All
 * keys and strategy names are static strings set in the static block before any instance exists.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceDescriptorEditor2 {

    private static final String mainLabelKey;
    private static final String browseTextKey;
    private static final String browseMnemonicKey;

    private static final String directoryLabelKey;
    private static final String firstStrategyKey;
    private static final String secondStrategyKey;
    private static final String thirdStrategyKey;
    private static final String fourthStrategyKey;
    private static final String sizeLabelKey;

    private static final String errorTitleKey;
    private static final String emptyDirectoryMessageKey;

    private static final String chooserTitleKey;
    private static final String initialDirectory;

    /**
     * Eight shared strings: indexes 0 and 1 are BorderLayout positions used by initLayout, and 2
     * to 5 are the strategy names written to and read from descriptors. Index 6 prefixes the size
     * label, and 7 is the toString text.
     */
    private static final String[] choiceLabels;

    private static final int spinnerColumns = 5;
    /**
     * 1048576 is 1024 × 1024, the factor between the spinner's megabyte count and the descriptor's
     * byte size.
     */
    private static final int bytesPerMegabyte = 1048576;

    private static final int spinnerInitialValue = 10;
    private static final int spinnerMinimum = 1;
    /**
     * The spinner range is 1 to 4000 megabytes with step 1, starting at 10.
     */
    private static final int spinnerMaximum = 4000;
    private static final int spinnerStep = 1;

    private final EventContext eventContext;

    private final JLabel messageLabel;
    private final JTextField directoryField;
    private final JButton browseButton;

    private final JLabel directoryLabel;
    private final JRadioButton firstStrategyRadio;
    private final JRadioButton secondStrategyRadio;
    private final JRadioButton thirdStrategyRadio;
    private final JRadioButton fourthStrategyRadio;
    private final IntegerSpinner sizeSpinner;
    private final JLabel sizeLabel;

    /**
     * Builds every control first, then assigns texts, then lays out, because updateTexts and
     * initLayout both use the controls.
     */
    public FileLogServicePanel(EventContext eventContext) {
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        this.messageLabel = new MarkedLabel();
        this.directoryField = new JTextField(initialDirectory);
        // The browse action gets its text, the first character of the mnemonic resource, a chooser
        // limited to directories, and the directory field.
        this.browseButton = new JButton(new FileChooserAction((new StringResource(this.eventContext, browseTextKey)).toString(), (new StringResource(this.eventContext, browseMnemonicKey)).toString().charAt(0), this.createFileChooser(), this.directoryField));
        this.directoryLabel = new JLabel();
        this.firstStrategyRadio = new JRadioButton();
        this.secondStrategyRadio = new JRadioButton();
        this.thirdStrategyRadio = new JRadioButton();
        this.fourthStrategyRadio = new JRadioButton();
        // The values 1, 4000, 1 and 10 are the same as spinnerMinimum, spinnerMaximum, spinnerStep
        // and spinnerInitialValue.
        this.sizeSpinner = new IntegerSpinner(1L, 4000L, 1L, 10L);
        this.sizeSpinner.setColumns(5);
        this.sizeLabel = new JLabel();
        this.updateTexts();
        this.initLayout();
    }

    /**
     * Delegating to the first constructor ensures all controls exist before setDescriptor writes
     * into them.
     */
    public FileLogServicePanel(EventContext context, FileLogServiceDescriptor descriptor ) {
        this(context);

        this.setDescriptor(descriptor);
    }

    /**
     * setDescriptor casts without checking, so a descriptor of another type throws
     * ClassCastException there; this test tells callers which descriptors the panel handles.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileLogServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // The size is megabytes times 1048576 in long arithmetic. The default 10 gives 10485760
        // bytes, and the maximum 4000 gives 4194304000, which exceeds the int range but fits a
        // long.
        return new FileLogServiceDescriptor(this.directoryField.getText(), this.getStrategyName(), this.sizeSpinner.getLongValue() * 1048576L);
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // A null descriptor passes the cast and then fails with NullPointerException at
        // getDirectory.
        FileLogServiceDescriptor fileLogServiceDescriptor = (FileLogServiceDescriptor)descriptor;
        this.directoryField.setText(fileLogServiceDescriptor.getDirectory());
        this.selectStrategy(fileLogServiceDescriptor.getStrategyName());
        // Integer division truncates, so 15000000 bytes becomes 14 megabytes; a size that is not a
        // whole number of megabytes is rounded down.
        this.sizeSpinner.setLongValue(fileLogServiceDescriptor.getFileSize() / 1048576L);
    }

    /**
     * Nothing to reset; the controls keep their current values.
     */
    public void reset() {
    }

    /**
     * Only the directory field is checked. On failure an error notification is shown, focus moves
     * to the component the exception names, and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(this.directoryField, (new StringResource(this.eventContext, emptyDirectoryMessageKey)).toString());
            return true;
        } catch (VerificationException e) {
            (new Notification(this.eventContext, errorTitleKey, e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        return choiceLabels[7];
    }

    /**
     * Mode 1 is JFileChooser.DIRECTORIES_ONLY, so only directories can be picked.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(this.eventContext, chooserTitleKey)).toString());
        chooser.setFileSelectionMode(1);
        return chooser;
    }

    private void updateTexts() {
        this.messageLabel.setText((new StringResource(this.eventContext, mainLabelKey)).toString());
        this.directoryLabel.setText((new StringResource(this.eventContext, directoryLabelKey)).toString());
        this.firstStrategyRadio.setText((new StringResource(this.eventContext, firstStrategyKey)).toString());
        this.secondStrategyRadio.setText((new StringResource(this.eventContext, secondStrategyKey)).toString());
        this.thirdStrategyRadio.setText((new StringResource(this.eventContext, thirdStrategyKey)).toString());
        this.fourthStrategyRadio.setText((new StringResource(this.eventContext, fourthStrategyKey)).toString());
        // The size label is choiceLabels[6] followed by the resolved resource text.
        this.sizeLabel.setText(choiceLabels[6] + (new StringResource(this.eventContext, sizeLabelKey)).toString());
    }

    private void initLayout() {
        // The fourth radio's change listener receives the panel; the package-level getters below
        // expose that radio and the size spinner to code holding the panel.
        this.fourthStrategyRadio.addChangeListener(new CheckBoxEnableListener(this));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.firstStrategyRadio);
        buttonGroup.add(this.secondStrategyRadio);
        buttonGroup.add(this.thirdStrategyRadio);
        buttonGroup.add(this.fourthStrategyRadio);
        // Grouping makes the four radios mutually exclusive; the first radio is the default choice
        // and the spinner starts disabled.
        this.firstStrategyRadio.setSelected(true);
        this.sizeSpinner.setEnabled(false);
        this.setLayout(new BorderLayout());
        // The form sits in a scroll pane at the position named by choiceLabels[1], and the button
        // panel sits at choiceLabels[0].
        this.add(new JScrollPane(this.createFormPanel()), choiceLabels[1]);
        this.add(this.createButtonPanel(), choiceLabels[0]);
    }

    private JPanel createFormPanel() {
        StandardPanel basicPanel = new StandardPanel();
        basicPanel.addTextField(this.messageLabel, this.directoryField, this.browseButton);
        // FlowLayout alignment 0 is LEFT with no gaps, so the radios, spinner and size label sit
        // in one tight row.
        JPanel buttonsPanel = new JPanel(new FlowLayout(0, 0, 0));
        buttonsPanel.add(this.firstStrategyRadio);
        buttonsPanel.add(this.secondStrategyRadio);
        buttonsPanel.add(this.thirdStrategyRadio);
        buttonsPanel.add(this.fourthStrategyRadio);
        buttonsPanel.add(this.sizeSpinner);
        buttonsPanel.add(this.sizeLabel);
        // In row 1, the label goes in column 0 and the button row in column 1. Both are anchored
        // NORTHWEST (18) with a 12-pixel top inset, and weightX 1.0 gives column 1 the extra
        // width.
        basicPanel.add(this.directoryLabel, (new GBC()).setGridX(0).setGridY(1).setAnchor(18).setInsets(12, 0, 0, 0));
        basicPanel.add(buttonsPanel, (new GBC()).setGridX(1).setGridY(1).setAnchor(18).setInsets(12, 5, 0, 0).setWeightX(1.0D));
        basicPanel.finish();
        basicPanel.setBorder(UITools.createRecommendedBorder());
        return basicPanel;
    }

    private JPanel createButtonPanel() {
        // Built from an empty button array.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * Checks the radios in order. When none of the first three is selected, the fourth's name,
     * choiceLabels[3], is returned, so a state with no radio selected also maps there.
     */
    private String getStrategyName() {
        if (this.firstStrategyRadio.isSelected()) {
            return choiceLabels[2];
        } else if (this.secondStrategyRadio.isSelected()) {
            return choiceLabels[4];
        } else {
            return this.thirdStrategyRadio.isSelected() ? choiceLabels[5] : choiceLabels[3];
        }
    }

    /**
     * Inverse of getStrategyName. strategyName must be non-null because equals is called on it,
     * and an unknown name leaves the current selection unchanged.
     */
    private void selectStrategy(String strategyName) {
        if (strategyName.equals(choiceLabels[2])) {
            this.firstStrategyRadio.setSelected(true);
        } else if (strategyName.equals(choiceLabels[4])) {
            this.secondStrategyRadio.setSelected(true);
        } else if (strategyName.equals(choiceLabels[5])) {
            this.thirdStrategyRadio.setSelected(true);
        } else if (strategyName.equals(choiceLabels[3])) {
            this.fourthStrategyRadio.setSelected(true);
        }

    }

    /**
     * Package-level access to the private radio and spinner, for code holding the panel.
     */
    static JRadioButton getDefaultStrategyButton(FileLogServicePanel panel) {
        return panel.fourthStrategyRadio;
    }

    static IntegerSpinner getSizeSpinner(FileLogServicePanel fileLogServicePanel) {
        return fileLogServicePanel.sizeSpinner;
    }

    // XOR-decodes an obfuscated string constant with a five-value repeating key.
    private static String decodeString(char[] chars) {
        // Keys cycle 120, 31, 18, 1, 59 by index modulo 5; the array is changed in place and the
        // result is interned.
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }

    /**
     * A single character is pre-XORed with 0x3b (59), the same value decodeString uses at index 4.
     */
    private static char[] toXorChars(String arg) {
        char[] result = arg.toCharArray();
        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 0x3b);
        }

        return result;
    }

    static {
        // The order of assignment does not matter, since the static block finishes before any
        // instance is built and every key is set before a constructor reads it.
        secondStrategyKey = decodeString(toXorChars(""));
        fourthStrategyKey = decodeString(toXorChars(""));
        sizeLabelKey = decodeString(toXorChars(""));
        errorTitleKey = decodeString(toXorChars(""));
        mainLabelKey = decodeString(toXorChars(""));
        directoryLabelKey = decodeString(toXorChars(""));
        initialDirectory = decodeString(toXorChars(""));
        firstStrategyKey = decodeString(toXorChars(""));
        browseMnemonicKey = decodeString(toXorChars(""));
        browseTextKey = decodeString(toXorChars(""));
        emptyDirectoryMessageKey = decodeString(toXorChars(""));
        thirdStrategyKey = decodeString(toXorChars(""));
        chooserTitleKey = decodeString(toXorChars(""));

        choiceLabels = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
        };
    }

}
