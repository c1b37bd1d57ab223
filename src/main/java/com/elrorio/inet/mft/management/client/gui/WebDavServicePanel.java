/*
 * Editor panel for WebDAV services that offers two checkboxes, one for HTTP and one for HTTPS, in
 * a MigLayout form inside a scroll pane. setDescriptor copies a descriptor's two flags into the
 * boxes, and getDescriptor builds a new WebDavServiceDescriptor from them. accepts tells callers
 * which descriptors this editor handles. Labels, layout constraints and the tab title come from a
 * static string table filled once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel extends ContextPanel implements ServiceDescriptorEditor2 {

    private final JCheckBox httpCheckBox;
    private final JCheckBox httpsCheckBox;
    private static final String[] strings;

    /**
     * The boxes are created before initComponents labels them and layoutComponents places them,
     * because both steps use the fields.
     */
    public WebDavServicePanel(final EventContext eventContext) {

        super(eventContext);
        this.httpCheckBox = new JCheckBox();
        this.httpsCheckBox = new JCheckBox();
        this.initComponents();
        this.layoutComponents();
    }

    /**
     * Starts from unticked boxes, then loads the given descriptor's flags.
     */
    public WebDavServicePanel(final EventContext eventContext, final WebDavServiceDescriptor descriptor) {

        this(eventContext);
        this.setDescriptor(descriptor);
    }

    public boolean accepts(final ServiceDescriptor serviceDescriptor) {
        
        return serviceDescriptor instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Returns a new descriptor on each call, so later checkbox changes do not alter one
        // already returned.
        return new WebDavServiceDescriptor(this.httpCheckBox.isSelected(), this.httpsCheckBox.isSelected());
    }

    /**
     * Callers should check accepts first: a non-WebDAV descriptor throws ClassCastException, and
     * null throws NullPointerException at the first getter.
     */
    public void setDescriptor(final ServiceDescriptor serviceDescriptor) {
        
        final WebDavServiceDescriptor webDavServiceDescriptor = (WebDavServiceDescriptor) serviceDescriptor;
        this.httpCheckBox.setSelected(webDavServiceDescriptor.getHttpAllowed());
        this.httpsCheckBox.setSelected(webDavServiceDescriptor.getHttpsAllowed());
    }

    /**
     * Nothing needs resetting, and isCorrect always returns true because any combination of the
     * two boxes is accepted.
     */
    public void reset() {
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return WebDavServicePanel.strings[7];
    }

    private void initComponents() {
        // Index 1 labels the HTTP box and index 0 labels the HTTPS box.
        this.httpCheckBox.setText(WebDavServicePanel.strings[1]);
        this.httpsCheckBox.setText(WebDavServicePanel.strings[0]);
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.createOptionsPanel()), WebDavServicePanel.strings[5]);
        this.add(this.createButtonsPanel(), WebDavServicePanel.strings[6]);
    }

    private JPanel createOptionsPanel() {
        // Column and row constraints come from indexes 4 and 3, and both checkboxes share
        // constraint index 2.
        final JPanel panel = new JPanel(new MigLayout("", WebDavServicePanel.strings[4], WebDavServicePanel.strings[3]));
        panel.add(this.httpCheckBox, WebDavServicePanel.strings[2]);
        panel.add(this.httpsCheckBox, WebDavServicePanel.strings[2]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        // An empty button array gives a button strip with no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }
    
  
    /**
     * XORs each character with a key cycling through five values by index and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 51 : i % 5 == 1 ? 35 : i % 5 == 2 ? 58 : i % 5 == 3 ? 101: 4;
        }
        return new String(chars).intern();
    }
    
    /**
     * A one-character input is additionally XORed with the fifth key value.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 4);
        }
        return chars;
    }
    
    static {
        String[] array = new String[8];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        array[2] = xorDecode(toXorChars(""));
        array[3] = xorDecode(toXorChars(""));
        array[4] = xorDecode(toXorChars(""));
        array[5] = xorDecode(toXorChars(""));
        array[6] = xorDecode(toXorChars(""));
        array[7] = xorDecode(toXorChars(""));
        strings = array;
    }
}
