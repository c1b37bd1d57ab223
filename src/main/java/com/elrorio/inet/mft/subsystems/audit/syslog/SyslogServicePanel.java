/*
 * An editor panel for a syslog service descriptor, where a checkbox decides whether the service
 * exists and host, port and process name fields supply its settings. setDescriptor copies a
 * descriptor into the fields, or sets defaults when given null. getDescriptor builds a new
 * descriptor from the fields, or returns null while the checkbox is clear. isCorrect checks the
 * host field, and an EnablingController is given the checkbox together with the editing components
 * and the install button. Labels, border titles and layout constraints all come from the strings
 * table.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.client.gui.ServiceInstallAction;
import com.elrorio.inet.mft.management.client.gui.ServiceDescriptorEditor2;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SyslogServicePanel extends ContextPanel implements ServiceDescriptorEditor2 {

    private static final String defaultProcessName = xorDecode(xorChars(""));
    /**
     * 514 is the standard syslog port, and it is both the spinner's starting value and the value
     * restored when setDescriptor receives null.
     */
    private static final int defaultPort = 514;

    /**
     * strings is filled by the static block further down, and that block finishes before any
     * instance field is initialized, so strings[0] is ready here.
     */
    private final String displayName = new StringResource(context, SyslogServicePanel.strings[0]).toString();
    private final JCheckBox enabledCheckBox = new JCheckBox();

    private final JLabel hostLabel = new JLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel portLabel = new JLabel();
    /**
     * The spinner limits the port to 1 through 65535, which is why isCorrect has no port to check.
     */
    private final IntegerSpinner portSpinner = new PortSpinner(1L, 65535L, defaultPort);

    private final JButton actionButton;
    private final JLabel processNameLabel = new JLabel();
    /**
     * Text typed into the process name field is checked against PatternDocument's default pattern.
     */
    private final JTextField processNameField = new JTextField(new PatternDocument(), SyslogServicePanel.defaultProcessName, 15);

    public SyslogServicePanel(EventContext ctx) {
        super(ctx);

        // The install action is built with this panel as its descriptor editor.
        actionButton = new JButton(new ServiceInstallAction(context, this));

        setLabelTexts();
        buildLayout();
    }

    public SyslogServicePanel(EventContext ctx, SyslogServiceDescriptor sd) {
        this(ctx);
        // This call is chained after this(ctx) so that every component exists before the
        // descriptor's values are copied in.
        setDescriptor(sd);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof SyslogServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Values are read straight from the components with no validation here, so isCorrect is
        // the step that rejects an empty host.
        return enabledCheckBox.isSelected() ?
                new SyslogServiceDescriptor(hostField.getText(), (portSpinner).getIntValue(), processNameField.getText()) : null;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        // The cast comes first, and null passes through it. A descriptor of another type throws
        // ClassCastException, and accepts lets a caller rule that case out beforehand.
        SyslogServiceDescriptor sd = (SyslogServiceDescriptor) descriptor;
        if (sd != null) {
            enabledCheckBox.setSelected(true);
            hostField.setText(sd.getHost());
            portSpinner.setIntValue(sd.getPort());
            processNameField.setText(sd.getProcessName());
        } else {
            // Without a descriptor the panel returns to its defaults: unchecked, an empty host,
            // port 514 and the default process name.
            enabledCheckBox.setSelected(false);
            hostField.setText("");
            portSpinner.setIntValue(defaultPort);
            processNameField.setText(defaultProcessName);
        }
    }

    public boolean isCorrect() {
        try {
            if (enabledCheckBox.isSelected()) {
                // Only the host is verified, and only while the service is enabled, so a disabled
                // panel always counts as correct.
                ComponentVerifier.notEmpty(hostField, new StringResource(context, strings[2]).toString());
            }
            return true;
        } catch (VerificationException e) {
            // On failure the verifier's message is shown in a notification and focus moves to the
            // component the exception names, and then false is returned.
            new Notification(context, strings[1], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * There is nothing to reset, so the fields keep whatever setDescriptor last put in them.
     */
    public void reset() {
    }

    @Override
    public String toString() {
        return displayName;
    }

    private void buildLayout() {
        setLayout(new MigLayout(strings[18], strings[17], strings[11]));

        JPanel hostPanel = new JPanel(new MigLayout(strings[18], strings[7], strings[11]));
        hostPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                new StringResource(context, strings[14]).toString()
        ));
        hostPanel.add(hostLabel);
        hostPanel.add(hostField, strings[9]);
        hostPanel.add(portLabel);
        hostPanel.add(portSpinner, strings[10]);

        JPanel processNamePanel = new JPanel(new MigLayout(strings[18], strings[7], strings[11]));
        processNamePanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                new StringResource(context, strings[13]).toString()
        ));
        processNamePanel.add(processNameLabel);
        processNamePanel.add(processNameField, strings[16]);
        processNamePanel.setEnabled(false);

        add(enabledCheckBox, strings[10]);
        add(hostPanel, strings[8]);
        add(processNamePanel, strings[12]);
        add(actionButton, strings[15]);

        // The controller is not kept in a field. The two inner panels are not in its list, only
        // the components inside them.
        new EnablingController(enabledCheckBox, new JComponent[]{
                hostLabel, hostField, portLabel, portSpinner, processNameLabel, processNameField, actionButton
        });
    }

    private void setLabelTexts() {
        enabledCheckBox.setText(new StringResource(context, strings[3]).toString());
        hostLabel.setText(new StringResource(context, strings[5]).toString());
        portLabel.setText(new StringResource(context, strings[4]).toString());
        // Each label text is looked up through StringResource with the panel's context, using a
        // key from the strings table.
        processNameLabel.setText(new StringResource(context, strings[6]).toString());
    }

    // Decodes an encoded string constant with a five-byte repeating XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] ^= (i%5==0)?0x08:(i%5)==1?0x1b:(i%5)==2?0x0c:(i%5)==3?0x2f:0x54;

        return new String(chars).intern();
    }

    private static final String[] strings;
    
    static {
        strings = new String[] {
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")), 
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
xorDecode(xorChars("")),
};
    }

    // Pre-step of the string decoding: single-character strings get an extra XOR.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x54;

        return chars;
    }
}
