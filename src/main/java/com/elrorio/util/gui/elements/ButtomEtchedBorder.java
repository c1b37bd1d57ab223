/*
 * A Swing etched border that draws its two etched lines only along the bottom edge and reserves
 * just two pixels of bottom inset for them.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.event.Event;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

public class ButtomEtchedBorder extends EtchedBorder {

    public ButtomEtchedBorder() {
        super();
    }

    public ButtomEtchedBorder(int etchType) {
        super(etchType);
    }

    public ButtomEtchedBorder(Color highlight, Color shadow) {
        super(highlight, shadow);
    }

    public ButtomEtchedBorder(int etchType, Color highlight, Color shadow) {
        super(etchType, highlight, shadow);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        boolean stopEarly = ContextAction.stopEarly;
        // Translating to (x, y) lets the lines be drawn from 0. The translate at the end restores
        // the Graphics origin for whoever paints next.
        g.translate(x, y);
        g.setColor(etchType == EtchedBorder.LOWERED ? getShadowColor(c) : getHighlightColor(c));
        // For a LOWERED etch the upper line uses the shadow color and the lower line the
        // highlight, and RAISED swaps them. The upper line stops one pixel short of the right
        // edge, so the two lines read as an etched groove or ridge.
        g.drawLine(0, height - 2, width - 2, height - 2);
        g.setColor(etchType == EtchedBorder.LOWERED ? getHighlightColor(c) : getShadowColor(c));
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.translate(-x, -y);
        if (stopEarly) {
            Event.counter++;
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 2, 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Refills the caller's Insets in place with the same 0, 0, 2, 0 values as the one-argument
        // form, which avoids allocating a new object.
        insets.right = insets.top = insets.left = 0;
        insets.bottom = 2;
        return insets;
    }
}
