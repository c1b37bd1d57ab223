/*
 * Edits a password policy made of four optional numeric limits (minimum length, maximum age,
 * expiration notice days and history length), each a checkbox paired with a spinner, plus five
 * boolean requirements. populate copies a PasswordServiceDescriptor into the controls: a null
 * limit leaves its checkbox unselected and puts a default in its spinner. buildDescriptor goes the
 * other way and sets a limit only when its checkbox is selected. Maximum age is entered in days
 * but stored in the descriptor in milliseconds. Labels and layout constraints are taken by index
 * from the class's strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel extends ContextPanel {

    /**
     * Each default fills a spinner both at construction and whenever populate finds that limit
     * null.
     */
    private static final int DEFAULT_MIN_LENGTH        = 8;
    private static final int DEFAULT_MAX_AGE_DAYS      = 90;
    private static final int DEFAULT_EXPIRATION_DAYS   = 10;
    private static final int DEFAULT_HISTORY_LENGTH    = 3;

    /**
     * 24 * 60 * 60 is computed as an int (86,400) and then multiplied by 1000L as a long, giving
     * 86,400,000.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;


    private final JCheckBox       minLengthCheck     = new JCheckBox();
    /**
     * All four spinners get the same first three arguments (1, 100, 1) and differ only in their
     * default value.
     */
    private final IntegerSpinner  minLengthSpinner   = new IntegerSpinner(1L, 100L, 1L, DEFAULT_MIN_LENGTH);
    private final JLabel          minLengthLabel     = new JLabel();
    private final JCheckBox       maxAgeCheck;
    private final IntegerSpinner  maxAgeSpinner;
    private final JLabel          maxAgeLabel;
    private final JCheckBox       expirationNotifyCheck;
    private final IntegerSpinner  expirationNotifySpinner;
    private final JLabel          expirationNotifyLabel;
    private final JCheckBox       historyCheck;
    private final IntegerSpinner  historySpinner;
    private final JLabel          historyLabel;
    private final JLabel          complexityLabel;
    private final JCheckBox       uppercaseCheck;
    private final JCheckBox       lowercaseCheck;
    private final JCheckBox       numericCheck;
    private final JCheckBox       nonAlphaNumericCheck;
    private final JCheckBox       nonCompliantLoginDeniedCheck;


    public PasswordPolicyPanel(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        boolean modified = PasswordServicePanel.modified;
        // Each limit's checkbox and spinner are paired through their own EnablingController,
        // created right after the pair.
        new EnablingController(minLengthCheck, minLengthSpinner);

        maxAgeCheck = new JCheckBox();
        maxAgeSpinner = new IntegerSpinner(1L, 100L, 1L, DEFAULT_MAX_AGE_DAYS);
        maxAgeLabel = new JLabel();
        new EnablingController(maxAgeCheck, maxAgeSpinner);

        expirationNotifyCheck = new JCheckBox();
        expirationNotifySpinner = new IntegerSpinner(1L, 100L, 1L, DEFAULT_EXPIRATION_DAYS);
        expirationNotifyLabel = new JLabel();
        new EnablingController(expirationNotifyCheck, expirationNotifySpinner);

        historyCheck = new JCheckBox();
        historySpinner = new IntegerSpinner(1L, 100L, 1L, DEFAULT_HISTORY_LENGTH);
        historyLabel = new JLabel();
        new EnablingController(historyCheck, historySpinner);

        complexityLabel = new JLabel();
        uppercaseCheck = new JCheckBox();
        lowercaseCheck = new JCheckBox();
        numericCheck = new JCheckBox();
        nonAlphaNumericCheck = new JCheckBox();
        nonCompliantLoginDeniedCheck = new JCheckBox();

        // Labels and layout come first; populate then overwrites the spinner defaults with the
        // descriptor's values.
        setLabels();
        layoutControls();
        populate(descriptor);
        if( modified ) {
            Event.counter++;
        } // if
    }


    public ServiceDescriptor buildDescriptor() {
        // Starts from a fresh descriptor, so nothing from the populated descriptor carries over
        // except what the controls hold.
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();

        // When a limit's checkbox is unselected its setter is skipped, so that field stays as the
        // new descriptor has it.
        if( minLengthCheck.isSelected() ) {
            descriptor.setMinPasswordLength(new Integer(minLengthSpinner.getIntValue()));
        } // if
        if( maxAgeCheck.isSelected() ) {
            // Days are converted to milliseconds as a long, for example 90 * 86,400,000 =
            // 7,776,000,000, which is beyond the int range.
            descriptor.setMaxPasswordAge(new Long(maxAgeSpinner.getLongValue() * MILLIS_PER_DAY));
        } // if
        if( expirationNotifyCheck.isSelected() ) {
            descriptor.setPasswordExpirationNotificationDays(new Integer(expirationNotifySpinner.getIntValue()));
        } // if
        if( historyCheck.isSelected() ) {
            descriptor.setEqualPasswordsHistoryLength(new Integer(historySpinner.getIntValue()));
        } // if

        // The five requirement flags are written whatever their state, unlike the four optional
        // limits above.
        descriptor.setUppercaseRequired(uppercaseCheck.isSelected());
        descriptor.setLowercaseRequired(lowercaseCheck.isSelected());
        descriptor.setNumericRequired(numericCheck.isSelected());
        descriptor.setNonAlphaNumericRequired(nonAlphaNumericCheck.isSelected());
        descriptor.setNonCompliantPasswordLoginDenied(nonCompliantLoginDeniedCheck.isSelected());

        return descriptor;
    }

    public void populate(ServiceDescriptor rawDescriptor) {
        boolean modified = PasswordServicePanel.modified;
        // A descriptor of any other type fails this cast with ClassCastException.
        PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) rawDescriptor;

        minLengthCheck.setSelected(descriptor.getMinPasswordLength() != null);
        minLengthSpinner.setIntValue(descriptor.getMinPasswordLength() != null ?
                descriptor.getMinPasswordLength().intValue() : DEFAULT_MIN_LENGTH);

        maxAgeCheck.setSelected(descriptor.getMaxPasswordAge() != null);
        // The division is integer, so partial days are dropped, for example 129,600,000 ms (36
        // hours) shows as 1, and a later buildDescriptor writes back 86,400,000.
        maxAgeSpinner.setLongValue(descriptor.getMaxPasswordAge() != null ?
                descriptor.getMaxPasswordAge().longValue() / MILLIS_PER_DAY :
                DEFAULT_MAX_AGE_DAYS);

        expirationNotifyCheck.setSelected(descriptor.getPasswordExpirationNotificationDays() != null);
        expirationNotifySpinner.setIntValue(descriptor.getPasswordExpirationNotificationDays() != null ?
                descriptor.getPasswordExpirationNotificationDays().intValue() : DEFAULT_EXPIRATION_DAYS);

        historyCheck.setSelected(descriptor.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(descriptor.getEqualPasswordsHistoryLength() != null ?
                descriptor.getEqualPasswordsHistoryLength().intValue() : DEFAULT_HISTORY_LENGTH);

        uppercaseCheck.setSelected(descriptor.isUppercaseRequired());
        lowercaseCheck.setSelected(descriptor.isLowercaseRequired());
        numericCheck.setSelected(descriptor.isNumericRequired());
        nonAlphaNumericCheck.setSelected(descriptor.isNonAlphaNumericRequired());
        nonCompliantLoginDeniedCheck.setSelected(descriptor.isNonCompliantPasswordLoginDenied());
        if( Event.counter != 0 ) {
            PasswordServicePanel.modified = !modified;
        } // if
    }


    @Override
    public String toString() {
        // The panel's title comes from strings[20].
        return new StringResource(context, strings[20]).toString();
    }


    /**
     * Each control takes its text from a fixed index in strings; the indices are not in control
     * order, so the array and these lookups must change together.
     */
    private void setLabels() {
        minLengthCheck.setText(new StringResource(context, strings[9]).toString());
        minLengthLabel.setText(new StringResource(context, strings[5]).toString());
        maxAgeCheck.setText(new StringResource(context, strings[13]).toString());
        maxAgeLabel.setText(new StringResource(context, strings[11]).toString());
        expirationNotifyCheck.setText(new StringResource(context, strings[1]).toString());
        expirationNotifyLabel.setText(new StringResource(context, strings[4]).toString());
        historyCheck.setText(new StringResource(context, strings[2]).toString());
        historyLabel.setText(new StringResource(context, strings[8]).toString());
        complexityLabel.setText(new StringResource(context, strings[0]).toString());
        uppercaseCheck.setText(new StringResource(context, strings[10]).toString());
        lowercaseCheck.setText(new StringResource(context, strings[12]).toString());
        numericCheck.setText(new StringResource(context, strings[3]).toString());
        nonAlphaNumericCheck.setText(new StringResource(context, strings[6]).toString());
        nonCompliantLoginDeniedCheck.setText(new StringResource(context, strings[7]).toString());
    }


    private void layoutControls() {
        // Column constraints come from strings[16] and row constraints from strings[18]; the first
        // argument sets no layout constraints.
        setLayout(new MigLayout("", strings[16], strings[18]));

        add(minLengthCheck);
        // Each spinner is grouped with its unit label in one panel, added right after its checkbox
        // with constraint strings[17].
        add(UITools.createPanel(new JComponent[] { minLengthSpinner, minLengthLabel }), strings[17]);
        add(maxAgeCheck);
        add(UITools.createPanel(new JComponent[] { maxAgeSpinner, maxAgeLabel }), strings[17]);
        add(expirationNotifyCheck);
        add(UITools.createPanel(new JComponent[] { expirationNotifySpinner, expirationNotifyLabel }), strings[17]);
        add(historyCheck);
        add(UITools.createPanel(new JComponent[] { historySpinner, historyLabel }), strings[17]);
        // An empty label takes a cell with constraint strings[17] before the complexity heading.
        add(new JLabel(), strings[17]);
        add(complexityLabel, strings[17]);
        // Three requirement checkboxes share constraint strings[19], while the last two use
        // strings[15] and strings[14].
        add(uppercaseCheck, strings[19]);
        add(lowercaseCheck, strings[19]);
        add(numericCheck, strings[19]);
        add(nonAlphaNumericCheck, strings[15]);
        add(nonCompliantLoginDeniedCheck, strings[14]);
    }


    /**
     * 21 entries: indices 0 to 13 are control texts, 14 to 19 are layout constraints, and 20 is
     * the title.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    // Decodes the obfuscated string constants of this class.
    private static char[] toXorChars(String text) {
        char[] buffer = text.toCharArray();
        if( buffer.length == 1 ) {
            // Only single-character input gets this extra XOR with 0x1C, on top of the index-0 key
            // used in xorDecode.
            buffer[0] ^= 0x1C;
        } // if
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for( int index = 0, limit = buffer.length; index < limit; index++ ) {
            // The key is chosen by index modulo 5, for example index 3 gives 0x5D.
            buffer[index] ^= ((index % 5) == 0 ? 0x05 :
                                     (index % 5) == 1 ? 0x64 :
                                     (index % 5) == 2 ? 0x15 :
                                     (index % 5) == 3 ? 0x5D : 0x1C);
        } // for
        // Interned so equal decoded strings share one instance.
        return new String(buffer).intern();
    }

}
