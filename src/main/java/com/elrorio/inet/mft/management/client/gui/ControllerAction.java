package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * The button of an {@link ExpressionPanel} between its apply button ({@link ContextActionCommand})
 * and its test button ({@link ExpressionDialogAction}): sets the condition back to its default
 * ({@link ExpressionPanel#resetExpression()}).
 */
final class ControllerAction extends ContextAction {

    /** The action's name and description keys are unknown (empty). */
    private static final String nameKey = "";
    private static final String descriptionKey = "";

    private final ExpressionPanel panel;

    ControllerAction(EventContext context, ExpressionPanel panel) {
        super(context, nameKey, descriptionKey);
        // The panel is required because actionPerformed uses it without a null check.
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        // This resets only the panel's condition. Nothing is stored from here.
        panel.resetExpression();
    }
}
