/*
 * Moves the selected row of a table whose model must be a RowList, then reselects the row at the
 * index the model returns, so the same row stays selected after the move. The two nested actions
 * call these moves on their owning table, and initLabels stores a display name and a mnemonic as
 * action values.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * A table of a model whose rows can be moved (a {@link RowList}); its actions move the selected
 * row up and down and keep it selected.
 */
public class OrderedTable extends JTable {

    /**
     * Moves the selected row one step up through the model and keeps it selected; nothing happens
     * when no row is selected.
     */
    private void moveSelectedRowUp() {
        int index = getSelectedRow();
        if (index != -1) {
            // The cast fails with ClassCastException when the model is not a RowList; the returned
            // index is where the row now is.
            index = ((RowList) getModel()).moveUp(index);
            // Selecting the returned index keeps the selection on the moved row rather than on
            // whatever row now sits at the old index.
            getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /**
     * Moves the selected row one step down through the model and keeps it selected; nothing
     * happens when no row is selected.
     */
    private void moveSelectedRowDown() {
        int index = getSelectedRow();
        if (index != -1) {
            // Same as moving up: the model returns the row's new index, which then becomes the
            // selection.
            index = ((RowList) getModel()).moveDown(index);
            getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /**
     * An action that moves the selected row of its owning table up; it has no name or mnemonic
     * until initLabels is called.
     */
    public static class RowUpAction extends AbstractAction {
        final OrderedTable owner;

        public RowUpAction(OrderedTable table) {
            super();
            owner = table;
        }

        public void actionPerformed(ActionEvent event) {
            owner.moveSelectedRowUp();
        }

        /**
         * Stores the name under labels[1] and the mnemonic under labels[0] as values of this
         * action.
         */
        public void initLabels(String name, char mnemonic) {
            putValue(labels[1], name);
            // The char is widened to its int code and boxed as an Integer.
            putValue(labels[0], new Integer(mnemonic));
        }

        /**
         * The two keys initLabels uses, built once when the class loads through toCharBuffer and
         * decodeChars.
         */
        private static final String labels[] =
        { decodeChars(toCharBuffer("")),
          decodeChars(toCharBuffer(""))
        };
        /**
         * Returns the text's chars; only a text of exactly one char has that char changed by XOR,
         * any other length is returned as it is.
         */
        private static char[] toCharBuffer(String data) {
            final char[] in = data.toCharArray();
            final boolean xor = in.length != 1;
            if (!xor) {
                in[0] ^= '\b';
            }
            return in;
        }

        /**
         * Changes the array in place, XORing each char with one of five fixed chars chosen by its
         * index modulo 5, and returns the result as an interned string.
         */
        private static String decodeChars(char[] out) {
            final char[] chars = out;
            int length = out.length;
            int index = 0;
            while ((length = length) > index) {
                char c = chars[index];
                switch (index%5) {
                    case 0: {
                        c ^= 'P';
                        break;
                    }
                    case 1: {
                        c ^= '>';
                        break;
                    }
                    case 2: {
                        c ^= 'r';
                        break;
                    }
                    case 3: {
                        c ^= '\u0017';
                        break;
                    }
                    default: {
                        c ^= '\b';
                        break;
                    }
                }
                chars[index] = c;
                index = index+1;
            }
            out = chars;

            return new String(out).intern();
        }
    }

    /**
     * An action that moves the selected row of its owning table down; it has no name or mnemonic
     * until initLabels is called.
     */
    public static class RowDownAction extends AbstractAction {
        final OrderedTable owner;

        public RowDownAction(OrderedTable table) {
            super();
            owner = table;
        }

        public void actionPerformed(ActionEvent event) {
            owner.moveSelectedRowDown();
        }

        /**
         * Here the name goes under labels[0] and the mnemonic under labels[1], the reverse order
         * of RowUpAction, with each class using its own labels array.
         */
        public void initLabels(String name, char mnemonic) {
            putValue(labels[0], name);
            putValue(labels[1], new Integer(mnemonic));
        }

        private static final String labels[] =
        { decodeChars(toCharBuffer("")),
          decodeChars(toCharBuffer(""))
        };
        /**
         * Like RowUpAction's method but with its own XOR char for a one-char text.
         */
        private static char[] toCharBuffer(String data) {
            final char[] in = data.toCharArray();
            final boolean xor = in.length != 1;
            if (!xor) {
                in[0] ^= ':';
            }
            return in;
        }

        /**
         * Same scheme as in RowUpAction, with a different set of five XOR chars.
         */
        private static String decodeChars(char[] out) {
            final char[] chars = out;
            int length = out.length;
            int index = 0;
            while ((length = length) > index) {
                char c = chars[index];
                switch (index%5) {
                    case 0: {
                        c ^= 'q';
                        break;
                    }
                    case 1: {
                        c ^= '>';
                        break;
                    }
                    case 2: {
                        c ^= '=';
                        break;
                    }
                    case 3: {
                        c ^= '_';
                        break;
                    }
                    default: {
                        c ^= ':';
                        break;
                    }
                }
                chars[index] = c;
                index = index+1;
            }
            out = chars;

            return new String(out).intern();
        }
    }
}
