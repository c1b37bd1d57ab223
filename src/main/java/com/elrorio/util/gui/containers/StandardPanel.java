/*
 * Builds a three-column GridBagLayout form one row at a time. Each add call places its components
 * at the current row and advances the counter, so rows appear in call order. Column 0 holds
 * labels, and the field also spans column 2 when no button is given. Every row after the first
 * gets a 12-pixel top gap. A text area row takes the spare height; otherwise finish adds an empty
 * filler that takes it, which keeps the rows at the top.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.UITools;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A form laid out in rows: a label, its field and an optional button at the right of the field.
 * {@link #finish()} ends the form so that its rows stay at the top. It has the recommended border
 * unless told to use an empty one.
 */
public class StandardPanel extends JPanel {

    private static final int COLUMNS = 3;

    private static final int GAP = 5;

    private static final int ROW_GAP = 12;

    /**
     * Holds the grid row that the next add call uses.
     */
    private int row;

    /**
     * This flag is set once some row takes vertical weight, so finish adds no filler.
     */
    private boolean filled;

    public StandardPanel() {
        super(new GridBagLayout());
        setBorder(UITools.createRecommendedBorder());
    }

    public void useEmptyBorder() {
        setBorder(BorderFactory.createEmptyBorder());
    }

    public void useEtchedBorder() {
        setBorder(BorderFactory.createEtchedBorder());
    }

    public void addTextField(JComponent label, JComponent field) {
        addRow(label, field, null);
    }

    public void addTextField(JComponent label, JComponent field, JComponent button) {
        addRow(label, field, button);
    }

    public void addComboBox(JComponent label, JComboBox comboBox) {
        addRow(label, comboBox, null);
    }

    public void addComponent(JComponent label, JComponent component) {
        addRow(label, component, null);
    }

    public void addSpinner(JComponent label, JComponent spinner) {
        addSpinner(label, spinner, null, null);
    }

    public void addSpinner(JComponent label, JComponent spinner, JComponent hint, JComponent button) {
        // The spinner and its hint sit side by side, 5 pixels apart and at their preferred widths,
        // inside one field cell.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, GAP, 0));
        panel.add(spinner);
        if (hint != null) {
            panel.add(hint);
        }
        addRow(label, panel, button);
    }

    public void addTextArea(JComponent label, JTextArea area) {
        add(label, new GBC().setGridX(0).setGridY(row).setAnchor(GridBagConstraints.NORTHWEST)
            .setInsets(top(), 0, 0, 0));
        GBC constraints = new GBC().setGridX(1).setGridY(row).setGridWidth(COLUMNS - 1).setWeightX(1.0)
            .setFill(GridBagConstraints.BOTH).setInsets(top(), GAP, 0, 0);
        // The vertical weight gives the scroll pane the spare height. That is why this row sets
        // filled.
        constraints.weighty = 1.0;
        add(new JScrollPane(area), constraints);
        filled = true;
        row++;
    }

    public void addCheckBox(JCheckBox checkBox) {
        addLine(checkBox);
    }

    public void addCheckBox(JCheckBox checkBox, JComponent field, JComponent button) {
        addRow(checkBox, field, button);
    }

    public void addLabel(JLabel label) {
        addLine(label);
    }

    public void addButtons(JButton[] buttons) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, GAP, 0));
        UITools.makeSameWidth(buttons);
        for (JButton button : buttons) {
            panel.add(button);
        }
        addLine(panel);
    }

    /**
     * Ends the form: the space left goes below the rows.
     */
    public void finish() {
        if (!filled) {
            GBC constraints = new GBC().setGridX(0).setGridY(row).setGridWidth(COLUMNS);
            constraints.weighty = 1.0;
            add(new JPanel(), constraints);
            filled = true;
        }
        // The row still advances, so anything added after finish goes below the filler.
        row++;
    }

    private void addRow(JComponent label, JComponent field, JComponent button) {
        add(label, new GBC().setGridX(0).setGridY(row).setAnchor(GridBagConstraints.WEST)
            .setInsets(top(), 0, 0, 0));
        // Without a button the field spans two columns, 1 and 2. With a button it takes column 1
        // only, and the button takes column 2.
        add(field, new GBC().setGridX(1).setGridY(row).setGridWidth(button == null ? COLUMNS - 1 : 1)
            .setWeightX(1.0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST)
            .setInsets(top(), GAP, 0, 0));
        if (button != null) {
            add(button, new GBC().setGridX(2).setGridY(row).setAnchor(GridBagConstraints.WEST)
                .setInsets(top(), GAP, 0, 0));
        }
        row++;
    }

    private void addLine(JComponent component) {
        add(component, new GBC().setGridX(0).setGridY(row).setGridWidth(COLUMNS).setWeightX(1.0)
            .setAnchor(GridBagConstraints.WEST).setInsets(top(), 0, 0, 0));
        row++;
    }

    /**
     * Example: row 0 gets a top inset of 0, and row 3 gets 12.
     */
    private int top() {
        return row > 0 ? ROW_GAP : 0;
    }
}
