package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the node selected in the condition tree of an {@link ExpressionPanel} in its editor.
 */
class TreeSelectionHandler implements TreeSelectionListener {

    final ExpressionPanel owner;

    TreeSelectionHandler(ExpressionPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(TreeSelectionEvent event) {
        // The selection is handed to a static method of the owner, with the owner passed in.
        ExpressionPanel.dispatchTreeSelection(owner, event);
    }
}
