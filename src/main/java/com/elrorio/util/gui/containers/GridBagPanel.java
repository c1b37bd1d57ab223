/*
 * Builds a form in a GridBagLayout one row at a time: each addLine places its components in
 * columns 0, 1, 2 and so on of the current row, then moves row down by one. Constraints are
 * computed per component when it is added, from its row and column and the fill, weight and anchor
 * settings, so the setters affect only later lines. A filler label takes all spare vertical space
 * and keeps the rows at the top.
 */
package com.elrorio.util.gui.containers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class GridBagPanel extends JPanel {

    private int row;

    private boolean useFill = true;

    private boolean useWeight = true;

    private int anchor = GridBagConstraints.WEST;

    public GridBagPanel() {
        row = 0;

        setLayout(new GridBagLayout());

        addVerticalFill();
    }

    private void addVerticalFill() {
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        // Row 99 keeps the filler below the form rows; lines added at row 99 or later would meet
        // or pass it.
        c.gridy = 99;
        c.insets = new Insets(12, 0, 0, 0);

        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        add(new JLabel(), c);
    }

    public void setUseFill(boolean useFill) {
        this.useFill = useFill;
    }

    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void addLine(JComponent c1) {
        JComponent[] components = {c1};
        addLine(components);
    }

    public void addLine(JComponent c1, JComponent c2) {
        JComponent[] components = {c1, c2};
        addLine(components);
    }

    /**
     * c2 spans width2 columns, for example GridBagConstraints.REMAINDER to run to the end of the
     * row.
     */
    public void addLine(JComponent c1, JComponent c2, int width2) {
        GridBagConstraints c = getConstraints(0, c1);
        add(c1, c);

        c = getConstraints(1, c2);
        c.gridwidth = width2;
        add(c2, c);

        row++;
    }

    public void addLine(JComponent c1, JComponent c2, JComponent c3) {
        JComponent[] components = {c1, c2, c3};
        addLine(components);
    }

    public void addLine(JComponent c1,
        JComponent c2,
        JComponent c3,
        JComponent c4) {
        JComponent[] components = {c1, c2, c3, c4};
        addLine(components);
    }

    public void addLine(JComponent[] components) {
        for (int i = 0; i < components.length; i++) {
            JComponent c = components[i];
            GridBagConstraints constraints = getConstraints(i, c);
            add(c, constraints);
        }
        row++;
    }

    private GridBagConstraints getConstraints(int x, JComponent c) {
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = x;
        c1.gridy = row;
        c1.insets = createInsets(x);
        c1.weightx = getWeightX(x);
        c1.anchor = anchor;
        c1.fill = getFill(c);
        return c1;
    }

    /**
     * Adds a 12-pixel gap above every row but the first and to the left of every column but the
     * first, so row 2, column 1 gets (12, 12, 0, 0).
     */
    protected Insets createInsets(int x) {
        int top = row > 0 ? 12 : 0;
        int left = x > 0 ? 12 : 0;
        return new Insets(top, left, 0, 0);
    }

    /**
     * Only column 1 grows, so in a label and field line the field takes the spare width.
     */
    protected double getWeightX(int x) {
        return useWeight && x == 1 ? 1.0 : 0.0;
    }

    /**
     * Only text fields, text areas and scroll panes stretch, and only while useFill is on.
     */
    protected int getFill(JComponent c) {
        boolean fill = c instanceof JTextField ||
            c instanceof JTextArea ||
            c instanceof JScrollPane;
        return useFill && fill ?
            GridBagConstraints.HORIZONTAL:
            GridBagConstraints.NONE;
    }
}
