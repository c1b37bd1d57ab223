/*
 * Base for panels whose content is a JTabbedPane filling the panel. Subclasses add their tabs to
 * tabbedPane and can wrap a tab's component with wrapInScrollPane for scrolling and the
 * recommended border.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class TabbedContainerPanel extends ContextPanel {
    protected final JTabbedPane tabbedPane;

    protected TabbedContainerPanel(EventContext context) {
        super(context);
        tabbedPane = new JTabbedPane();
        setLayout(new BorderLayout());
        // path is set in the static initializer, which runs before any instance is built, so it is
        // ready here.
        add(tabbedPane, path);
    }

    /**
     * Builds a new container on each call. The component sits in a scroll pane added without a
     * constraint, which places it in the BorderLayout center.
     */
    protected JComponent wrapInScrollPane(JComponent component) {
        JPanel container = new JPanel(new BorderLayout());
        container.add(new JScrollPane(component));
        container.setBorder(UITools.createRecommendedBorder());
        return container;
    }

    static public int counter;

    static final private String path;

    static {
        path = decodeString(encodeChars(""));
    }

    static private char[] encodeChars(String st) {
        char array[] = st.toCharArray();
        // A one-character input is XOR-ed here; longer inputs go to decodeString unchanged.
        if (array.length == 1) array[0] ^= 0x3c;
        return array;
    }

    // Decodes a string constant with a five-key XOR cycle.
    static private String decodeString(char array[]) {
        int len = array.length;
        char resultArray[] = array;
        for (int i = 0; i < len; ++i) {
            resultArray[i] ^= (i % 5) == 0 ? 47 : ((i % 5) == 1 ? 42 : ((i % 5) == 2 ? 50 : ((i % 5) == 3 ? 9 : 60)));
        }
        return new String(resultArray).intern();
    }
}
