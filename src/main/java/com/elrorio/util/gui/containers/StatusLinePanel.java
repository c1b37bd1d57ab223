/*
 * Shows status texts in a bordered label: the constructor binds the panel to the context for
 * StatusEvent, and each event handled later replaces the label's text on the Swing event thread.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The status line of a window: shows the text of the last status event of its context.
 */
public class StatusLinePanel extends JPanel implements StatusEvent.Handler {

    /**
     * A single space rather than an empty text keeps the label one line high before the first
     * status arrives.
     */
    private final JLabel label = new JLabel(" ");

    public StatusLinePanel(EventContext context) {
        super(new BorderLayout());
        Assert.notNull(context);
        add(label, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        // Binding happens in the constructor, so from here on every StatusEvent fired on this
        // context reaches handle.
        context.bind(StatusEvent.class, this);
    }

    public void handle(final StatusEvent event) {
        // The event may be fired on any thread, so the label change is queued to the event
        // dispatch thread; handle returns before the text is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                label.setText(event.getText());
            }
        });
    }
}
