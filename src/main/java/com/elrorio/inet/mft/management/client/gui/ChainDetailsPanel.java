/*
 * Wizard form page that collects a validity period in days and six text values, placed as labelled
 * rows in a grid bag below a note supplied by the FormPanel base. FormPanel.allowsNext calls
 * isCorrect to check the validity value, and callers then read the entries through the getters.
 * toString supplies the localized page title, which also serves as the note's label.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class ChainDetailsPanel extends FormPanel {
    public static final String title = decodeString(toXorChars(""));
    private static final String firstFieldKey = decodeString(toXorChars(""));
    private static final String secondFieldKey = decodeString(toXorChars(""));
    private static final String thirdFieldKey = decodeString(toXorChars(""));
    private static final String fourthFieldKey = decodeString(toXorChars(""));
    private static final String fifthFieldKey = decodeString(toXorChars(""));
    private static final String sixthFieldKey = decodeString(toXorChars(""));
    private static final String errorTitleKey = decodeString(toXorChars(""));
    public static final String noteKey = decodeString(toXorChars(""));
    private static final String verifyMessageKey = decodeString(toXorChars(""));
    private static final String validityLabelKey = decodeString(toXorChars(""));

    /**
     * Initial spinner value, which lies inside the 1 to MAX_VALIDITY_DAYS range the spinner is
     * built with.
     */
    private static final int DEFAULT_VALIDITY_DAYS = 365;
    /**
     * The first five text fields get this width in columns; the sixth gets the narrower
     * SHORT_FIELD_COLUMNS.
     */
    private static final int FIELD_COLUMNS = 15;
    private static final int SHORT_FIELD_COLUMNS = 3;
    private static final int MAX_VALIDITY_DAYS = 10000;
    private final IntegerSpinner validityDaysSpinner;
    private final JTextField firstField;
    private final JTextField secondField;
    private final JTextField thirdField;
    private final JTextField fourthField;
    private final JTextField fifthField;
    private final JTextField sixthField;
    public static boolean trackingEnabled;

    public ChainDetailsPanel(EventContext context) {
        super(context, new GridBagPanel());
        boolean monitor = trackingEnabled;
        // The base class stores the content panel as a plain JPanel; the cast holds because the
        // super call above passed a GridBagPanel.
        GridBagPanel contentGridBag = (GridBagPanel)contentPanel;
        // The bounds are 1 and MAX_VALIDITY_DAYS as longs, so the spinner itself keeps its value
        // within that range.
        validityDaysSpinner = new IntegerSpinner(1L, (long) MAX_VALIDITY_DAYS);
        validityDaysSpinner.setIntValue(DEFAULT_VALIDITY_DAYS);
        // Fill is switched off so the spinner keeps its preferred width, then switched back on so
        // the wide text fields stretch across their rows.
        contentGridBag.setUseFill(false);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, validityLabelKey).toString()), validityDaysSpinner);
        contentGridBag.setUseFill(true);
        
        firstField = new JTextField(FIELD_COLUMNS);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, firstFieldKey).toString()), firstField);
        secondField = new JTextField(FIELD_COLUMNS);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, secondFieldKey).toString()), secondField);
        thirdField = new JTextField(FIELD_COLUMNS);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, thirdFieldKey).toString()), thirdField);
        fourthField = new JTextField(FIELD_COLUMNS);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, fourthFieldKey).toString()), fourthField);
        fifthField = new JTextField(FIELD_COLUMNS);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, fifthFieldKey).toString()), fifthField);
        sixthField = new JTextField(SHORT_FIELD_COLUMNS);
        // Fill is turned off again for the narrow last field, and this class never turns it back
        // on.
        contentGridBag.setUseFill(false);
        contentGridBag.addLine(new JLabel(new StringResource(this.context, sixthFieldKey).toString()), sixthField);
        
        // The note is labelled with this page's localized title from toString.
        notePanel.addContentLabel(this.toString(), new StringResource(this.context, noteKey).toString());
        if(monitor)Event.counter++;
    }

    public int getValidityDays() {
        return validityDaysSpinner.getIntValue();
    }

    public String getFirstField() {
        return firstField.getText();
    }

    public String getSecondField() {
        return secondField.getText();
    }

    public String getThirdField() {
        return thirdField.getText();
    }

    public String getFourthField() {
        return fourthField.getText();
    }
    
    public String getFifthField() {
        return fifthField.getText();
    }
    
    public String getSixthField() {
        return sixthField.getText();
    }

    /**
     * ComponentVerifier.isTrue throws a VerificationException naming the failed component when the
     * condition is false. The catch then shows the message under the error title, moves focus to
     * that component and returns false, which blocks the wizard's next step through allowsNext.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.isTrue(getValidityDays() > 0, validityDaysSpinner, verifyMessageKey);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString() {
        // The title is looked up on every call, so it follows the context's current string
        // resources.
        return new StringResource(context, title).toString();
    }

    static private char[] toXorChars(String s){
    	char[] chars = s.toCharArray();
    	if(chars.length == 1)chars[0]=(char)(chars[0]^'4');
    	return chars;
    }
    static private String decodeString(char[] chars){
    	for(int i=0,count=chars.length;i<count;i++){
    		switch(i%5){
    			case 0:{chars[i]^=4;break;}
    			case 1:{chars[i]^='X';break;}
    			case 2:{chars[i]^='\\';break;}
    			case 3:{chars[i]^='a';break;}
    			default:{chars[i]^='4';}
    		}
    	}
    	return new String(chars).intern();
    }
}
