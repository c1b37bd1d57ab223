/*
 * Swing table model over an ordered, mutable list of IP access rules. Each row shows the rule's
 * address mask, its reason, and a localized allowed or denied label. Column headers and both
 * labels are resolved once in the constructor. Every mutator changes the list and then fires a
 * full data-changed event; moveUp and moveDown reorder rules and return the moved rule's new
 * index.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IpAccessRuleTableModel
        extends AbstractTableModel
        implements RowList {
    /**
     * One header key per column, in the order getValueAt uses: mask, reason, allowed state.
     */
    private static final String[] columnKeys =
            new String[]
                    {decodeString(toXorChars("")),
                            decodeString(toXorChars("")),
                            decodeString(toXorChars(""))};
    private static final String allowedKey =
            decodeString(toXorChars(""));
    private static final String deniedKey =
            decodeString(toXorChars(""));

    /**
     * Sized from the key array, so the column count always equals the number of header keys.
     */
    private final String[] columnNames = new String[columnKeys.length];
    /**
     * Raw list of IPAccessRule; its order is the table's row order.
     */
    private final List rules;
    private final String allowedLabel;
    private final String deniedLabel;

    public IpAccessRuleTableModel(EventContext eventContext, IPAccessRule[] rules) {
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(eventContext, columnKeys[i]).toString();
        }
        // The list has to exist before setRules runs below.
        this.rules = new ArrayList();

        allowedLabel = new StringResource(eventContext, allowedKey).toString();
        deniedLabel = new StringResource(eventContext, deniedKey).toString();

        setRules(rules);
    }


    /**
     * Returns a new array of the current rules in row order.
     */
    public IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * Replaces the whole list, keeping duplicates. A null array throws from Arrays.asList before
     * the list changes, but an empty array clears the table.
     */
    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        return (IPAccessRule) rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int i, IPAccessRule rule) {
        rules.set(i, rule);
        fireTableDataChanged();
    }

    public void removeRule(int i) {
        rules.remove(i);
        fireTableDataChanged();
    }

    /**
     * Matches by IPAccessRule.equals, because List.contains uses equals.
     */
    public boolean containsRule(IPAccessRule rule) {
        return rules.contains(rule);
    }

    /**
     * For example, moveUp(2) on [a,b,c] gives [a,c,b] and returns 1. At index 0 nothing changes,
     * no event fires, and 0 is returned.
     */
    public int moveUp(int ruleIdx) {
        if (ruleIdx > 0) {
            Object rule = rules.remove(ruleIdx);
            rules.add(ruleIdx - 1, rule);
            fireTableDataChanged();
            return ruleIdx - 1;
        } else {
            return ruleIdx;
        }
    }

    /**
     * For example, moveDown(0) on [a,b,c] gives [b,a,c] and returns 1. The last index is returned
     * unchanged with no event.
     */
    public int moveDown(int ruleIdx) {
        if (ruleIdx < getRowCount() - 1) {
            Object rule = rules.remove(ruleIdx);
            rules.add(ruleIdx + 1, rule);
            fireTableDataChanged();
            return ruleIdx + 1;
        } else {
            return ruleIdx;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    public Object getValueAt(int row, int column) {
        IPAccessRule rule = getRule(row);

        switch (column) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed()
                        ? allowedLabel
                        : deniedLabel;
        }

        // Reached for any column outside 0 to 2.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Only a single-char input is XORed; the rest are returned as they are.
     */
    private static char[] toXorChars(String text) {
        char[] c = text.toCharArray();

        if (c.length == 1) {
            c[0] ^= 0x7c;
        }

        return c;
    }

    /**
     * XORs each char with the entry of a five-value key selected by index modulo 5 and interns the
     * result.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 54;
                    break;
                case 1:
                    c[i] ^= 27;
                    break;
                case 2:
                    c[i] ^= 14;
                    break;
                case 3:
                    c[i] ^= 118;
                    break;
                default:
                    c[i] ^= 124;
            }
        }
        return new String(c).intern();
    }
}
