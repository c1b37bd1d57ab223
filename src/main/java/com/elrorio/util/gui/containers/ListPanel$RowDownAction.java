package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListPanel$RowDownAction extends ContextAction
    implements ListSelectionListener {

    private static final String MNEMONIC = decodeChars(toCharBuffer(""));

    private static final String ID = decodeChars(toCharBuffer(""));

    private final JList list;

    private final RowList rows;

    final ListPanel panel;

    public ListPanel$RowDownAction(ListPanel panel, EventContext context, JList list) {
        this(panel, context, list, false);
    }

    public ListPanel$RowDownAction(ListPanel panel,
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

    public void actionPerformed(ActionEvent ae) {
        int index = list.getSelectedIndex();
        index = rows.moveDown(index);

        ListSelectionModel selection = list.getSelectionModel();
        selection.setSelectionInterval(index, index);
    }

    public void valueChanged(ListSelectionEvent le) {
        selectionChanged();
    }

    private void selectionChanged() {
        int selected = list.getSelectedIndex();
        setEnabled(selected != -1 && selected < list.getModel().getSize() - 1);
    }

    private static char[] toCharBuffer(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2) {
            c[0] ^= 27;
        }
        return c;
    }

    // XOR-decodes an encoded string literal with a repeating five-value key
    private static String decodeChars(char[] c) {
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
