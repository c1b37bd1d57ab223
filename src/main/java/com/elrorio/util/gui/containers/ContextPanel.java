/*
 * A JPanel bound to a required EventContext, which subclasses reach through the protected field or
 * getContext(). The layout defaults to FlowLayout and double buffering defaults to on.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class ContextPanel extends JPanel {

    public static int counter;

    protected final EventContext context;

    public ContextPanel(EventContext context) {
        this(new FlowLayout(), true, context);
    }

    public ContextPanel(boolean isDoubleBuffered, EventContext context) {
        this(new FlowLayout(), isDoubleBuffered, context);
    }

    public ContextPanel(LayoutManager layout, EventContext context) {
        this(layout, true, context);
    }

    /**
     * All constructors end here, and a null context fails the assertion.
     */
    public ContextPanel(LayoutManager layout,
        boolean isDoubleBuffered,
        EventContext context) {
        super(layout, isDoubleBuffered);

        Assert.notNull(context);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    /**
     * Always returns null in this class.
     */
    public String getInfo() {
        return null;
    }
}
