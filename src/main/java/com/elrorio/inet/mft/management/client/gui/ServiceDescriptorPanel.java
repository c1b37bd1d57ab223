/*
 * Wraps another ServiceDescriptorEditor2 in a FormPanel with a note label and forwards accepts,
 * getDescriptor, setDescriptor, isCorrect and toString to it. reset does nothing, so the wrapped
 * editor's reset is not reached through this wrapper.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

public class ServiceDescriptorPanel extends FormPanel implements ServiceDescriptorEditor2 {

    public ServiceDescriptorPanel(EventContext eventcontext, String s, String s1, ServiceDescriptorEditor2 servicedescriptoreditor2) {
        // The editor must also be a JPanel, or the cast throws ClassCastException. The two strings
        // go to the note panel as a content label.
        super(eventcontext, (JPanel) servicedescriptoreditor2);
        notePanel.addContentLabel(s, s1);
    }

    public boolean accepts(ServiceDescriptor servicedescriptor) {
        return ((ServiceDescriptorEditor2) contentPanel).accepts(servicedescriptor);
    }

    public ServiceDescriptor getDescriptor() {
        return ((ServiceDescriptorEditor2) contentPanel).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor servicedescriptor) {
        ((ServiceDescriptorEditor2) contentPanel).setDescriptor(servicedescriptor);
    }

    /**
     * Does not forward to the wrapped editor; any listener it bound stays bound.
     */
    public void reset() {
    }

    public boolean isCorrect() {
        return ((ServiceDescriptorEditor2) contentPanel).isCorrect();
    }

    public String toString() {
        return contentPanel.toString();
    }
}
