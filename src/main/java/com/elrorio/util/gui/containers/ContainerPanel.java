/*
 * Holds a replaceable set of JPanels as CardLayout cards keyed by each panel's toString(), and
 * shows one of them by panel or by key.
 */
package com.elrorio.util.gui.containers;

import java.awt.CardLayout;

import javax.swing.JPanel;

public class ContainerPanel extends JPanel {

    private JPanel[] panels;

    private final CardLayout layout = new CardLayout();

    public ContainerPanel() {
        this(new JPanel[0]);
    }

    public ContainerPanel(JPanel[] panels) {
        setLayout(layout);
        setPanels(panels);
    }

    public JPanel[] getPanels() {
        return panels;
    }

    /**
     * Removes the previous set, then keeps a copy of the array so later writes to the caller's
     * array leave the set alone. A null array throws.
     */
    public void setPanels(JPanel[] panels) {
        clear();

        this.panels = panels.clone();
        for (int i = 0; i < panels.length; i++) {
            JPanel panel = panels[i];
            add(panel, panel.toString());
        }
    }

    public void showPanel(JPanel panel) {
        showPanel(panel.toString());
    }

    public void showPanel(String name) {
        layout.show(this, name);
    }

    /**
     * panels is still null during the constructor's first setPanels call.
     */
    private void clear() {
        if (panels == null) {
            return;
        }

        for (int i = 0; i < panels.length; i++) {
            remove(panels[i]);
        }
    }
}
