/*
 * Builds a split pane with a tree of nodes on the left, inside a scroll pane, and a card panel on
 * the right that holds one view per node, keyed by a string id. When the tree selection changes,
 * the card whose id matches the selected node is shown. A right click selects the node under the
 * pointer and opens that node's own popup menu if it has one. A node that implements Selectable
 * can refuse to be shown or to offer its menu by returning false from canSelect.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.Selectable;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class TreeNavigationPane extends JSplitPane implements MouseListener, TreeSelectionListener {
    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    private static final int DIVIDER_LOCATION = 130;

    protected final Tree tree;
    protected final CardPanel container;

    public TreeNavigationPane(JComponent root) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        tree = new Tree(root);
        container = new CardPanel();
        // The root component becomes the first card, keyed the same way as later views, so the
        // right side has something to show before any node is added.
        container.add(root, getId(root));

        composePanel();
    }

    public void valueChanged(TreeSelectionEvent event) {
        showSelectedNode();
    }

    public void mouseClicked(MouseEvent event) {
        // Only right clicks act here. The coordinates come from the tree, because this listener is
        // registered on the tree, so they can be passed straight to the tree's node lookup.
        if (SwingUtilities.isRightMouseButton(event)) {
            showPopupMenu(event.getX(), event.getY());
        }
    }

    public void mousePressed(MouseEvent e) {
        // do nothing
    }

    public void mouseReleased(MouseEvent e) {
        // do nothing
    }

    public void mouseEntered(MouseEvent e) {
        // do nothing
    }

    public void mouseExited(MouseEvent e) {
        // do nothing
    }

    public Tree getTree() {
        return tree;
    }

    public JPanel getContainer() {
        return container;
    }

    public JComponent getRoot() {
        return (JComponent)tree.getRoot();
    }

    /**
     * The view must not be null, because its id is taken from it with getId. The view goes into
     * the card panel under that id, and the tree is given both the node and the view.
     */
    public void addNode(JComponent node, JComponent view) {
        Assert.notNull(view);

        tree.addNode(node, view);

        String id = getId(view);
        container.add(view, id);
    }

    public void removeNode(JComponent node) {
        if (node == null) return;

        tree.removeNode(node);

        container.remove(node);
    }

    public JComponent getSelectedNode() {
        return (JComponent)tree.getSelectedNode();
    }

    protected void composePanel() {
        // Zero minimum sizes on both sides let the divider be dragged, or one-touch collapsed, all
        // the way to either edge; JSplitPane will not move the divider past a component's minimum
        // size.
        container.setMinimumSize(MINIMUM_SIZE);
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(this);

        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setMinimumSize(MINIMUM_SIZE);

        setLeftComponent(scrollPane);
        setRightComponent(container);
        setDividerSize(5);
        setDividerLocation(DIVIDER_LOCATION);
        setOneTouchExpandable(true);
        setContinuousLayout(true);
    }

    private void showSelectedNode() {
        JComponent current = getSelectedNode();

        // A null selection, or a Selectable node that refuses, is not shown and falls through to
        // selecting the root.
        boolean selectionAllowed = selectionAllowed(current);
        if (selectionAllowed) {
            container.show(getId(current));
            if (ContextPanel.counter == 0) {
                return;
            }
        }
        tree.selectRoot();
    }

    private void showPopupMenu(int x, int y) {
        // The node under the pointer is selected first, so the menu belongs to the clicked row and
        // not to the node that was selected before.
        tree.selectNode(x, y);

        JComponent current = getSelectedNode();

        boolean selectionAllowed = selectionAllowed(current);
        if (selectionAllowed && current instanceof PopupMenuOwner) {
            ((PopupMenuOwner)current).showMenu(tree, x, y);
        }
    }

    private boolean selectionAllowed(JComponent current) {
        // A node that does not implement Selectable is always allowed; null never is.
        return current != null && (!(current instanceof Selectable) || ((Selectable)current).canSelect());
    }

    private String getId(JComponent current) {
        // Identifiable components supply their own key. Any other component is keyed by toString,
        // so the argument must not be null.
        return current instanceof Identifiable ? ((Identifiable)current).getId() : current.toString();
    }
}
