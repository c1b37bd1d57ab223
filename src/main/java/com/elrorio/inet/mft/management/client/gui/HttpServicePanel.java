/*
 * A settings editor for the HTTP service with two check boxes, one for plain HTTP and one for
 * HTTPS. The boxes are its only state. setDescriptor copies a descriptor's two flags into them,
 * and getDescriptor builds a new descriptor from whatever they show at the time of the call. Any
 * combination of the boxes is valid, so reset and isCorrect do no work.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

/**
 * The editor of a domain's HTTP service: whether it serves plain HTTP and whether HTTPS; the
 * counterpart of {@link WebDavServicePanel}.
 */
final class HttpServicePanel extends ContextPanel implements ServiceDescriptorEditor2 {

    // the check boxes' texts and the panel's title: hidden like those of WebDavServicePanel
    private static final String httpText = "";
    private static final String httpsText = "";
    private static final String title = "";

    /**
     * These two boxes are the panel's whole state: setDescriptor writes to them and getDescriptor
     * reads from them.
     */
    private final JCheckBox httpCheckBox;
    private final JCheckBox httpsCheckBox;

    /**
     * Without a descriptor both boxes start unselected, which is the default for a JCheckBox.
     */
    public HttpServicePanel(EventContext eventContext) {
        super(eventContext);
        httpCheckBox = new JCheckBox(httpText);
        httpsCheckBox = new JCheckBox(httpsText);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(httpCheckBox);
        add(httpsCheckBox);
    }

    public HttpServicePanel(EventContext eventContext, HttpServiceDescriptor descriptor) {
        this(eventContext);
        setDescriptor(descriptor);
    }

    /**
     * A null descriptor gives false here, because instanceof is false for null.
     */
    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof HttpServiceDescriptor;
    }

    public ServiceDescriptor getDescriptor() {
        // Each call returns a new descriptor, so a descriptor returned earlier does not change
        // when the boxes are clicked later.
        return new HttpServiceDescriptor(httpCheckBox.isSelected(), httpsCheckBox.isSelected());
    }

    public void setDescriptor(ServiceDescriptor serviceDescriptor) {
        // Any descriptor that is not an HttpServiceDescriptor throws ClassCastException, and null
        // throws NullPointerException on the next line, so callers should check accepts first.
        HttpServiceDescriptor descriptor = (HttpServiceDescriptor) serviceDescriptor;
        httpCheckBox.setSelected(descriptor.getHttpAllowed());
        httpsCheckBox.setSelected(descriptor.getHttpsAllowed());
    }

    public void reset() {
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return title;
    }
}
