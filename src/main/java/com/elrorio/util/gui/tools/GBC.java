/*
 * Sets grid bag constraint fields through setters that each return this, so a full set of
 * constraints can be built in one expression.
 */
package com.elrorio.util.gui.tools;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Grid bag constraints set in a chain of calls.
 */
public class GBC extends GridBagConstraints {

    public GBC setGridX(int gridx) {
        this.gridx = gridx;
        return this;
    }

    public GBC setGridY(int gridy) {
        this.gridy = gridy;
        return this;
    }

    public GBC setGridWidth(int gridwidth) {
        this.gridwidth = gridwidth;
        return this;
    }

    public GBC setWeightX(double weightx) {
        this.weightx = weightx;
        return this;
    }

    public GBC setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    public GBC setFill(int fill) {
        this.fill = fill;
        return this;
    }

    public GBC setInsets(int top, int left, int bottom, int right) {
        // Makes a new Insets on each call, so these constraints do not share their insets with
        // others.
        return setInsets(new Insets(top, left, bottom, right));
    }

    public GBC setInsets(Insets insets) {
        // Stores the given object itself, so an Insets passed to several constraints is shared,
        // and changing it later changes them all.
        this.insets = insets;
        return this;
    }
}
