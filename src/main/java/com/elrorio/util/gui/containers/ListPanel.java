/*
 * Shows a SelectableList in a scroll pane, with optional up and down buttons that move the
 * selected row within the list's RowList model. compose() places the data panel and, only when the
 * buttons exist, a GridBagPanel holding them, using a BorderLayout with 12-pixel gaps and keys
 * taken from strings. Each button's action listens to the list selection and enables itself only
 * when its move is possible. After a move, the action selects the row at its new index.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;
import java.awt.event.ActionEvent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPanel extends JPanel {

    private final SelectableList list;

    private JButton up;

    private JButton down;

    /**
     * BorderLayout constraints for the data panel and the buttons panel, decoded once at class
     * initialization.
     */
    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    public ListPanel(EventContext context, String[] unsetElements) {
        this(context, unsetElements, true);
    }

    /**
     * Buttons exist only when isButtonShown is true; otherwise up stays null, which compose()
     * checks. Both actions register with the list, so their enabled state follows the selection
     * from the start.
     */
    public ListPanel(EventContext context, String[] unsetElements,
        boolean isButtonShown) {
        list = new SelectableList(unsetElements, true);
        if (isButtonShown) {
            up = new JButton(new ListPanel.RowUpAction(this, context, list, true));
            down = new JButton(new ListPanel.RowDownAction(this, context, list, true));
        }

        compose();
    }

    public SelectableList getList() {
        return list;
    }

    /**
     * Each selected element is cast to String, so any non-String element makes this throw
     * ClassCastException.
     */
    public String[] getSelectedElements() {
        Object[] selected = list.getSelected();

        String[] values = new String[selected.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (String)selected[i];
        }

        return values;
    }

    public void setSelectedElements(String[] selected) {
        list.setSelected(selected);
    }

    /**
     * Applies the same copy and cast as getSelectedElements, to the unselected elements.
     */
    public String[] getUnselectedElements() {
        Object[] unset = list.getUnselected();

        String[] values = new String[unset.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (String)unset[i];
        }

        return values;
    }

    public void setUnselectedElements(String[] unset){
        list.setUnselected(unset);
    }

    private void compose() {
        setLayout(new BorderLayout(12, 12));

        add(createDataPanel(), strings[0]);
        if (up != null) {
            add(createButtonsPanel(), strings[1]);
        }

        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(list));
        return panel;
    }

    private JPanel createButtonsPanel() {
        // Two single-component lines stack the buttons in column 0, 12 pixels apart, with the
        // filler pushing them to the top.
        UITools.makeSameWidth(up, down);

        GridBagPanel panel = new GridBagPanel();
        panel.addLine(up);
        panel.addLine(down);

        return panel;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 28;
        }
        return c;
    }

    // XOR-decodes an encoded string literal with a repeating five-value key
    private static String decodeString(char[] c) {
        // A one-character input has already been XORed with 28 by toXorChars. Character j gets the
        // key for j mod 5, so index 6 gets 22.
        for (int j = 0; j < c.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 28;
                    break;
            }
            c[j] ^= key;
        }
        return new String(c).intern();
    }

    /**
     * Moves the selected row one place up. When registered, it stays enabled only while the
     * selected row is not the first.
     */
    static final class RowUpAction extends ContextAction
        implements ListSelectionListener {

        /**
         * Action id and mnemonic handed to ContextAction, decoded once at class initialization.
         */
        private static final String ID = decodeChars(toCharBuffer(""));

        private static final String MNEMONIC = decodeChars(toCharBuffer(""));

        private final JList list;

        private final RowList rows;

        final ListPanel panel;

        public RowUpAction(ListPanel panel, EventContext context, JList list) {
            this(panel, context, list, false);
        }

        public RowUpAction(ListPanel panel,
            EventContext context,
            JList list,
            boolean isRegister) {
            super(context, ID, MNEMONIC);
            this.panel = panel;

            Assert.notNull(list);
            this.list = list;

            // The list model must be a RowList; any other model makes this cast throw
            // ClassCastException.
            rows = (RowList) this.list.getModel();

            if (isRegister) {
                ListSelectionModel model = this.list.getSelectionModel();
                model.addListSelectionListener(this);

                // Sets the initial enabled state from the current selection, since no selection
                // event has arrived yet.
                selectionChanged();
            }
        }

        /**
         * The index returned by moveUp becomes the only selection, so the moved row stays
         * selected. When registered, that change reaches valueChanged and updates the enabled
         * state.
         */
        public void actionPerformed(ActionEvent ae) {
            int index = list.getSelectedIndex();
            index = rows.moveUp(index);

            ListSelectionModel selection = list.getSelectionModel();
            selection.setSelectionInterval(index, index);
        }

        public void valueChanged(ListSelectionEvent le) {
            selectionChanged();
        }

        /**
         * selected > 0 already excludes -1. With rows 0 to 3, rows 1 to 3 enable the action, and
         * row 0 or no selection disables it.
         */
        private void selectionChanged() {
            int selected = list.getSelectedIndex();
            setEnabled(selected != -1 && selected > 0);
        }

        private static char[] toCharBuffer(String s) {
            char[] c = s.toCharArray();
            if (c.length == 1) {
                c[0] ^= 67;
            }
            return c;
        }

        // XOR-decodes an encoded string literal with a repeating five-value key
        private static String decodeChars(char[] c) {
            // A one-character input has already been XORed with 67 by toCharBuffer. Character j
            // then gets the key for j mod 5.
            for (int j = 0; j < c.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 62;
                        break;
                    case 2:
                        key = 126;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 67;
                        break;
                }
                c[j] ^= key;
            }
            return new String(c).intern();
        }
    }

    /**
     * Mirrors RowUpAction: it moves the selected row one place down and is enabled only while the
     * selection is not on the last row.
     */
    static final class RowDownAction extends ContextAction
        implements ListSelectionListener {

        private static final String MNEMONIC = decodeChars(toCharBuffer(""));

        private static final String ID = decodeChars(toCharBuffer(""));

        private final JList list;

        private final RowList rows;

        final ListPanel panel;

        public RowDownAction(ListPanel panel, EventContext context, JList list) {
            this(panel, context, list, false);
        }

        public RowDownAction(ListPanel panel,
            EventContext context,
            JList list,
            boolean isRegister) {
            super(context, ID, MNEMONIC);
            this.panel = panel;

            Assert.notNull(list);
            this.list = list;

            rows = (RowList) this.list.getModel();

            if (isRegister) {
                ListSelectionModel model = this.list.getSelectionModel();
                model.addListSelectionListener(this);

                selectionChanged();
            }
        }

        /**
         * The index returned by moveDown becomes the only selection, so the moved row stays
         * selected.
         */
        public void actionPerformed(ActionEvent ae) {
            int index = list.getSelectedIndex();
            index = rows.moveDown(index);

            ListSelectionModel selection = list.getSelectionModel();
            selection.setSelectionInterval(index, index);
        }

        public void valueChanged(ListSelectionEvent le) {
            selectionChanged();
        }

        /**
         * The size is read on every change. With 4 rows, indexes 0 to 2 enable the action, and
         * index 3 or no selection (-1) disables it.
         */
        private void selectionChanged() {
            int selected = list.getSelectedIndex();
            setEnabled(selected != -1 && selected < list.getModel().getSize() - 1);
        }

        private static char[] toCharBuffer(String s) {
            char[] c = s.toCharArray();
            if (c.length == 1) {
                c[0] ^= 27;
            }
            return c;
        }

        // XOR-decodes an encoded string literal with a repeating five-value key
        private static String decodeChars(char[] c) {
            // A one-character input has already been XORed with 27 by toCharBuffer. Character j
            // then gets the key for j mod 5, for example 112 at index 0.
            for (int j = 0; j < c.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 112;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 27;
                        break;
                }
                c[j] ^= key;
            }
            return new String(c).intern();
        }
    }
}
