package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.jupiter.api.Test;

class MoveSelectionActionTest {

    /** "Add all" of the group dialog: the left list's items join those already on the right (and are recorded as added), and the left list is emptied. */
    @Test
    void movingAllMovesEveryItemOfTheSourceIntoTheTarget() {
        JList left = new JList(new String[]{"anna", "bert"});
        JList right = new JList(new String[]{"carl"});
        Set leftItems = new HashSet();
        Set rightItems = new HashSet();

        new MoveSelectionAction("all", leftItems, left, rightItems, right, true).actionPerformed(null);

        assertEquals(Arrays.asList("carl", "anna", "bert"), items(right.getModel()));
        assertEquals(0, left.getModel().getSize());
        // what the dialog's caller assigns to the group
        assertEquals(new HashSet(Arrays.asList("anna", "bert")), rightItems);
    }

    private static List items(ListModel model) {
        List result = new ArrayList();
        for (int i = 0; i < model.getSize(); i++) {
            result.add(model.getElementAt(i));
        }
        return result;
    }
}
