/*
 * Groups several service descriptor editors behind a combo box and a CardLayout. Each editor given
 * to the constructor is added both as a selector item and as a card named by its toString. A
 * CardLayoutController listening on the selector switches the card. Reading the descriptor and
 * checking correctness go to the selected editor. setDescriptor picks the first editor that
 * accepts the descriptor, loads it and selects it. Because the panel is itself a
 * ServiceDescriptorEditor2 and a JComponent, it can be passed as an editor to another
 * ServiceCardPanel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.CardLayoutController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ServiceCardPanel
    extends JPanel
    implements ServiceDescriptorEditor2, Verifiable {

    public void applyRecommendedBorder() {
        setBorder(UITools.createRecommendedBorder());
    }

    public ServiceCardPanel(
        String title,
        String description,
        String typeLabel,
        ServiceDescriptorEditor2[] panels,
        boolean selectionEnabled
    ) {

        this.label = new JLabel(typeLabel);
        this.selector = new JComboBox();
        selector.setEnabled(selectionEnabled);
        // cardPanel already exists here because field initializers run before the constructor
        // body.
        selector.addItemListener(new CardLayoutController(cardPanel));
        this.title = title;
        this.description = description;
        // Must follow the creation of selector. JComboBox's default model selects the first item
        // added, so the first editor is selected once this returns.
        addPanels(panels);
        layoutComponents();
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return findPanelFor(descriptor) != null;
    }

    public ServiceDescriptor getDescriptor() {
        // With no editors the selection is null, and this call throws a NullPointerException.
        return ((ServiceDescriptorEditor2) selector.getSelectedItem()).getDescriptor();
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        ServiceDescriptorEditor2 panel = findPanelFor(descriptor);
        // If no editor accepts the descriptor, nothing changes, including the current selection.
        if (panel != null) {
            panel.setDescriptor(descriptor);
            // The descriptor is loaded before the editor is selected, so the item listener
            // switches to a card that already holds it.
            selector.setSelectedItem(panel);
        }
    }

    public void reset() {
        // Resets every editor, not only the one on screen.
        for (int i = 0, count = selector.getItemCount(); i < count; ++i) {
            ((ServiceDescriptorEditor2) selector.getItemAt(i)).reset();
        }
    }

    public boolean isCorrect() {
        return ((ServiceDescriptorEditor2) selector.getSelectedItem()).isCorrect();
    }

    public String getTitle() {
        // Returns description, while toString returns title. The combo box shows toString when
        // this panel is an item of an outer ServiceCardPanel.
        return this.description;
    }

    @Override
    public String toString() {
        return this.title;
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // The header and the cards use the two fixed texts as their BorderLayout constraints.
        add(createHeader(), ServiceCardPanel.strings[0]);
        add(cardPanel, ServiceCardPanel.strings[1]);
    }

    private JComponent createHeader() {
        StandardPanel headerPanel = new StandardPanel();
        headerPanel.addComboBox(label, selector);
        // Leaves a 12-pixel gap below the header and none on the other sides.
        headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return headerPanel;
    }

    private void addPanels(ServiceDescriptorEditor2[] panels) {
        for (int i = 0; i < panels.length; ++i) {
            ServiceDescriptorEditor2 panel = panels[i];
            selector.addItem(panel);
            // Cards are named by toString, so editors need distinct toString texts to get distinct
            // card names. The cast requires every editor to be a JComponent.
            cardPanel.add((JComponent) panel, panel.toString());
        }
    }

    private ServiceDescriptorEditor2 findPanelFor(ServiceDescriptor descriptor) {
        for (int i = 0; i < selector.getItemCount(); ++i) {
            ServiceDescriptorEditor2 panel = (ServiceDescriptorEditor2) selector.getItemAt(i);
            // The first accepting editor in combo-box order wins, even if later ones also accept.
            if (panel.accepts(descriptor)) {
                return panel;
            }
        }
        return null;
    }

    private final JPanel cardPanel = new JPanel(new CardLayout());
    private final JLabel label;
    private final JComboBox selector;
    private final String title;
    private final String description;
    private static final String[] strings;

    static {
        strings = new String[]{
            ServiceCardPanel.decodeString(
                ServiceCardPanel.decodeChars("")
            ),
            ServiceCardPanel.decodeString(
                ServiceCardPanel.decodeChars("")
            )
        };
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            // Five-position repeating key: index 0 uses 53 and index 3 uses 72.
            array[i] ^= (i % 5 == 0) ? 53 : (i % 5 == 1) ? 66 : (i % 5 == 2) ? 43 : (i % 5 == 3) ? 72 : 89;
        }

        return new String(array).intern();
    }
}
