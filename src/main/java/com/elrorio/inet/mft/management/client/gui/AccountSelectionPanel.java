/*
 * Builds a form page with two account lists side by side and a column of four buttons between
 * them, each button driving a MoveSelectionAction. Each list is paired with a Set. Every action
 * receives a source set and list plus a target set and list: the add pair goes from left to right,
 * and the remove pair uses the same objects with source and target swapped. Callers fill the lists
 * through setLeftAccounts and setRightAccounts and read the paired sets through getLeftSelection
 * and getRightSelection. Selection listeners on both lists reach the lists and actions through the
 * package-level static accessors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

final class AccountSelectionPanel extends FormPanel
{

    private static final String titleKey = xorDecode(toXorChars(""));
    private static final String tooltipKey;
    private static final String leftLabelKey = xorDecode(toXorChars(""));
    private static final String rightLabelKey = xorDecode(toXorChars(""));
    private static final String addLabelKey;
    private static final String addAllLabelKey = xorDecode(toXorChars(""));
    private static final String removeLabelKey;
    private static final String removeAllLabelKey;

    static
    {
        addLabelKey = xorDecode(toXorChars(""));
        removeLabelKey = xorDecode(toXorChars(""));
        removeAllLabelKey = xorDecode(toXorChars(""));
        tooltipKey = xorDecode(toXorChars(""));
    }

    /**
     * This set is shared with the actions built in the constructor and is returned as-is by
     * getLeftSelection, so a caller holds the same set object those actions were given.
     */
    private final Set leftSelection;
    private final JList leftList;

    private final Set rightSelection;
    private final JList rightList;

    private final Action addAction;
    private final Action addAllAction;
    private final Action removeAction;
    private final Action removeAllAction;

    private final String title;
    private final String tooltip;

    public AccountSelectionPanel(EventContext eventContext)
    {
        super(eventContext, new GridBagPanel());

        contentPanel.add(new JLabel(new StringResource(context, leftLabelKey).toString()), leftLabelConstraints());
        contentPanel.add(new JLabel(), spacerConstraints());
        contentPanel.add(new JLabel(new StringResource(context, rightLabelKey).toString()), rightLabelConstraints());

        leftSelection = new HashSet();
        leftList = new JList();
        // The left list allows one selected item at a time; the right list keeps the JList default
        // selection mode.
        leftList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        contentPanel.add(new JScrollPane(leftList), leftListConstraints());

        rightSelection = new HashSet();
        rightList = new JList();
        contentPanel.add(new JScrollPane(rightList), rightListConstraints());

        GridBagPanel buttons = new GridBagPanel();

        // The arguments are source set, source list, target set, target list, then a flag that is
        // false for this single-item action and true for the bulk action below.
        addAction = new MoveSelectionAction(new StringResource(context, addLabelKey).toString(), leftSelection, leftList, rightSelection, rightList, false);
        // The single-item actions start disabled. The bulk actions get their enabled state from
        // setLeftAccounts and setRightAccounts.
        addAction.setEnabled(false);
        JButton add = new JButton(addAction);

        addAllAction = new MoveSelectionAction(new StringResource(context, addAllLabelKey).toString(), leftSelection, leftList, rightSelection, rightList, true);

        JButton addAll = new JButton(addAllAction);

        removeAction = new MoveSelectionAction(new StringResource(context, removeLabelKey).toString(), rightSelection, rightList, leftSelection, leftList, false);
        removeAction.setEnabled(false);
        JButton remove = new JButton(removeAction);

        removeAllAction = new MoveSelectionAction(new StringResource(context, removeAllLabelKey).toString(), rightSelection, rightList, leftSelection, leftList, true);
        JButton removeAll = new JButton(removeAllAction);
        // Gives the four buttons one shared width so the button column lines up.
        UITools.makeSameWidth(add, addAll, remove, removeAll);

        buttons.addLine(add);
        buttons.addLine(addAll);
        buttons.addLine(remove);
        buttons.addLine(removeAll);

        contentPanel.add(buttons, buttonsConstraints());

        // Listeners are attached only after every action exists, because they receive the panel
        // and reach the actions through the static accessors.
        leftList.addListSelectionListener(new SelectionButtonUpdater2(this));
        rightList.addListSelectionListener(new SelectionButtonListener2(this));

        // Title and tooltip are resolved once here; toString and getTooltip return these cached
        // values.
        title = new StringResource(context, titleKey).toString();
        tooltip = new StringResource(context, tooltipKey).toString();
        notePanel.addContentLabel(title, tooltip);
    }

    /**
     * The grid has three columns. Column 0 holds the left label over the left list, column 1 a
     * spacer label over the buttons, and column 2 the right label over the right list. Both lists
     * have weight 1 on each axis, so extra space is split evenly between them while the button
     * column keeps its preferred size.
     */
    private GridBagConstraints leftListConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    private GridBagConstraints rightListConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        // The 12-pixel left inset separates columns 1 and 2 from the column before them; column 0
        // has none.
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    private GridBagConstraints buttonsConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints leftLabelConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints rightLabelConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    private GridBagConstraints spacerConstraints()
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, 12, 0, 0);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }

    public void setLeftAccounts(Account[] accounts)
    {
        // The paired set is emptied before the new data is shown, so nothing carries over from
        // earlier content. The array must not be null, since its length is read. Example: an empty
        // array leaves the list empty and disables addAllAction, while one or more accounts enable
        // it.
        leftSelection.clear();
        leftList.setListData(accounts);
        addAllAction.setEnabled(accounts.length > 0);
    }

    public Set getLeftSelection()
    {
        return leftSelection;
    }

    public Set getRightSelection()
    {
        return rightSelection;
    }

    public void setRightAccounts(Account[] accounts)
    {
        // Mirrors setLeftAccounts for the right side, with removeAllAction enabled only when at
        // least one account is given.
        rightSelection.clear();
        rightList.setListData(accounts);
        removeAllAction.setEnabled(accounts.length > 0);
    }

    /**
     * Always reports the page as valid, whatever the two lists hold.
     */
    public boolean isCorrect()
    {
        return true;
    }

    public String getTooltip()
    {
        return tooltip;
    }

    /**
     * String conversion of the panel yields the resolved title.
     */
    public String toString()
    {
        return title;
    }

    /**
     * These static accessors give the selection listeners created in the constructor access to the
     * private lists and actions.
     */
    static JList getLeftList(AccountSelectionPanel accountSelectionPanel)
    {
        return accountSelectionPanel.leftList;
    }

    static Action getAddAction(AccountSelectionPanel accountSelectionPanel)
    {
        return accountSelectionPanel.addAction;
    }

    static Action getAddAllAction(AccountSelectionPanel accountSelectionPanel)
    {
        return accountSelectionPanel.addAllAction;
    }

    static JList getRightList(AccountSelectionPanel accountSelectionPanel)
    {
        return accountSelectionPanel.rightList;
    }

    static Action getRemoveAction(AccountSelectionPanel accountSelectionPanel)
    {
        return accountSelectionPanel.removeAction;
    }

    static Action getRemoveAllAction(AccountSelectionPanel accountSelectionPanel)
    {
        return accountSelectionPanel.removeAllAction;
    }

    private static char[] toXorChars(String value)
    {
        // Only a one-character input is changed here, by XOR with 49. Other inputs pass through
        // unchanged, and the array is then handed to xorDecode, which modifies it in place.
        char[] result = value.toCharArray();
        if(result.length == 1)
        {
            result[0] ^= 49;
        }
        return result;
    }

    // Decodes the XOR-encoded characters in place with a repeating five-value key.
    private static String xorDecode(char[] actualChars)
    {
        char[] result = actualChars;
        int length = result.length;
        int mask = 49;
        // Each index takes its mask from i % 5, so the key repeats every five characters; for
        // example, index 7 gives 7 % 5 = 2 and mask 63.
        for(int i = 0; length > i; i++)
        {
            switch (i % 5)
            {
                case 0:
                    mask = 10;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 49;
                    break;
            }
            result[i] ^= mask;
        }
        // Interning makes equal results share one String instance.
        return new String(result).intern();
    }
}
