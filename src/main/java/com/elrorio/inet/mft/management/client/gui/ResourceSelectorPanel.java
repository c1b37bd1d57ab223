/*
 * Lets the user choose among several resource descriptor editors with a combo box and shows the
 * chosen editor's panel in a CardLayout, while itself acting as a ResourceDescriptorHolder. The
 * editors come from the provider returned by PanelProviderRegistry, and each becomes both a combo
 * item and a card named by its toString. Reading the descriptor and validation go to the currently
 * selected editor, while setResourceDescriptor goes to the first editor that accepts the
 * descriptor. Name, description and label text are resolved from string resources at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ResourceSelectorPanel extends ContextPanel implements ResourceDescriptorHolder, Verifiable {

    private static final String nameKey;
    private static final String descriptionKey;
    private static final String labelKey;

    private final JLabel label = new JLabel();
    /**
     * Items are the holders themselves, so the selected item is cast straight back to
     * ResourceDescriptorHolder or Verifiable.
     */
    private final JComboBox selector = new JComboBox();
    private final String name;
    private final String description;

    private static final String[] strings;


    static {
        labelKey = decodeString(toCharBuffer(""));
        descriptionKey = decodeString(toCharBuffer(""));
        nameKey = decodeString(toCharBuffer(""));
        strings = new String[] {
            decodeString(toCharBuffer("")), decodeString(toCharBuffer(""))
        };
    }


    /**
     * passEnabled only controls whether the user may change the selection; the combo box is filled
     * either way.
     */
    public ResourceSelectorPanel(EventContext context, boolean passEnabled) {
        super(context);
        boolean flowFlag = PanelProviderRegistry.flowFlag;

        JPanel selectionPanel = new JPanel(new CardLayout());

        selector.setEnabled(passEnabled);

        // Registered before any item is added, so the automatic selection of the first added item
        // is already reported to this listener.
        selector.addItemListener(new CardSwitchListener2(this, selectionPanel));

        PanelProviderRegistry registry = new PanelProviderRegistry(context);
        PanelProvider panelProvider = registry.getProvider();
        ResourceDescriptorHolder[] holders = panelProvider.getHolders();
        for (int i = 0; i < holders.length; ++i) {
            ResourceDescriptorHolder holder = holders[i];
            selector.addItem(holder);
            // Each holder must also be a JComponent, or this cast throws ClassCastException.
            selectionPanel.add((JComponent)holder, holder.toString());
            if (flowFlag) {
                Event.flowCounter++;
                break;
            }
        }

        name = new StringResource(context, nameKey).toString();
        description = new StringResource(context, descriptionKey).toString();

        refreshLabel();

        setLayout(new BorderLayout());

        // strings[0] and strings[1] are the BorderLayout constraints for the selector row and the
        // card panel.
        add(createSelectorPanel(), strings[0]);
        add(selectionPanel, strings[1]);
    }


    public boolean accepts(ResourceDescriptor resourceDescriptor) {
        return findAccepting(resourceDescriptor) != null;
    }

    /**
     * Requires at least one holder, because with an empty combo box the selected item is null.
     */
    public ResourceDescriptor getResourceDescriptor() {
        ResourceDescriptorHolder selected = (ResourceDescriptorHolder)selector.getSelectedItem();
        return selected.getResourceDescriptor();
    }

    /**
     * Does not change the combo selection: only the first accepting holder is updated, and a
     * descriptor no holder accepts is ignored.
     */
    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        ResourceDescriptorHolder accepting = findAccepting(resourceDescriptor);
        if (accepting != null) {
            accepting.setResourceDescriptor(resourceDescriptor);
        }
    }

    /**
     * Delegates to the selected holder, which must also implement Verifiable.
     */
    public boolean isCorrect() {
        return ((Verifiable)selector.getSelectedItem()).isCorrect();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the localized name resolved at construction.
        return name;
    }


    /**
     * Scans holders in combo order and returns the first whose accepts is true, or null when none
     * accepts.
     */
    private ResourceDescriptorHolder findAccepting(ResourceDescriptor descriptor) {
        boolean flowFlag = PanelProviderRegistry.flowFlag;
        for (int i = 0; i < selector.getItemCount(); ++i) {
            ResourceDescriptorHolder holder = (ResourceDescriptorHolder)selector.getItemAt(i);
            if (holder.accepts(descriptor)) {
                return holder;
            }
            if (flowFlag) {
                break;
            }
        }
        return null;
    }

    private void refreshLabel() {
        label.setText(new StringResource(context, labelKey).toString());
    }

    private JPanel createSelectorPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addComboBox(label, selector);
        // Leaves 12 pixels of empty space below the selector row.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        return panel;
    }


    private static char[] toCharBuffer(String encoded) {
        char[] buffer = encoded.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 100;
        }
        return buffer;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(final char[] buffer) {
        for (int i = 0, I = buffer.length; i < I; ++i) {
            final char[] b = buffer;
            final int offset = i;
            b[offset] ^= i % 5 == 0 ? 72 : i % 5 == 1 ? 3 : i % 5 == 2 ? 14 : i % 5 == 3 ? 110 : 100;
        }
        return new String(buffer).intern();
    }


}
