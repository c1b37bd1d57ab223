/*
 * Keeps user objects in a Swing tree whose nodes are found by equals, with the root always
 * present. Each change goes through the DefaultTreeModel so the JTree repaints, while findNode
 * walks the node hierarchy depth first to map a user object to its node. Removals first move the
 * selection to the root row, and the nested renderer swaps in the text and icon of TreeItem
 * values.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.TreeItem;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of objects with single selection; a {@link TreeItem} shows its own text and icon.
 */
public class Tree extends JTree {

    /**
     * The node holding the root object; setRoot replaces its user object, and removeNode and
     * clearNodes never remove it.
     */
    protected final DefaultMutableTreeNode root;

    protected final DefaultTreeModel model;

    public Tree(Object root) {
        this.root = new DefaultMutableTreeNode(root);
        model = new DefaultTreeModel(this.root);

        setModel(model);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setShowsRootHandles(true);
        // Row 0 is the root, so the tree starts with the root selected.
        setSelectionRow(0);
        setCellRenderer(new ItemRenderer());
    }

    public Object getRoot() {
        return root.getUserObject();
    }

    public void setRoot(Object root) {
        this.root.setUserObject(root);
        model.nodeChanged(this.root);
    }

    /**
     * Adds the child under the parent (under the root when the parent is null).
     */
    public void addNode(Object parent, Object child) {
        Assert.notNull(child);

        // A null parent means the root; otherwise the first node whose object equals the parent in
        // a depth-first search is used, so with duplicate objects the earliest one in tree order
        // wins.
        DefaultMutableTreeNode parentNode = parent != null ? findNode(parent, root) : root;
        // Fails when the parent object is not in the tree.
        Assert.notNull(parentNode);

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
        // Inserting at the child count appends the child as the parent's last child, and going
        // through the model notifies the tree.
        model.insertNodeInto(node, parentNode, parentNode.getChildCount());

        // Expands the ancestors and scrolls so the new node is on screen.
        scrollPathToVisible(new TreePath(node.getPath()));
    }

    public void removeNode(Object node) {
        Assert.notNull(node);

        // The selection moves to the root first, so it cannot be left on the node about to be
        // removed.
        setSelectionRow(0);

        DefaultMutableTreeNode current = findNode(node, root);
        // An object not found is ignored, and an object equal to the root's never removes the
        // root.
        if (current != null && current != root) {
            model.removeNodeFromParent(current);
        }
    }

    public void clearNodes() {
        setSelectionRow(0);
        // Always removes child 0 because the list shrinks on each removal, so the loop ends when
        // the root has no children left.
        while (root.getChildCount() > 0) {
            model.removeNodeFromParent((DefaultMutableTreeNode) root.getChildAt(0));
        }
    }

    /**
     * Returns the user object of the selected node, or null when nothing is selected.
     */
    public Object getSelectedNode() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }
        return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    public void selectNode(int x, int y) {
        // The closest path is used, so a click below the last row still selects the nearest row.
        setSelectionPath(getClosestPathForLocation(x, y));
    }

    public void selectRoot() {
        setSelectionPath(getPathForRow(0));
    }

    /**
     * Depth-first, preorder search calling equals on the searched object, so that object must not
     * be null; returns null when no node matches.
     */
    private DefaultMutableTreeNode findNode(Object child, DefaultMutableTreeNode parent) {
        if (child.equals(parent.getUserObject())) {
            return parent;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode current = findNode(child, (DefaultMutableTreeNode) parent.getChildAt(i));
            if (current != null) {
                return current;
            }
        }
        return null;
    }

    private static final class ItemRenderer extends DefaultTreeCellRenderer {

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            // The superclass call sets colours, the default text and the leaf or folder icon; the
            // lines below change only what a TreeItem supplies.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object item = ((DefaultMutableTreeNode) value).getUserObject();
            if (item instanceof TreeItem) {
                setText(((TreeItem) item).getText());
                // A TreeItem without an icon keeps the default icon set by the superclass.
                if (((TreeItem) item).getIcon() != null) {
                    setIcon(((TreeItem) item).getIcon());
                }
            }
            return this;
        }
    }
}
