/*
 * Shows a tree of Item objects, each the user object of a DefaultMutableTreeNode in a
 * DefaultTreeModel, and changes its structure through the model so the JTree receives insert and
 * removal events. Lookups match by Item.equals in a depth-first search from the root, which
 * addNode and removeNode share. The root node is created once: setRoot swaps only its Item, and
 * clearNodes empties it without removing it. A nested renderer draws nodes from their Items, and
 * CommonItem is a ready-made Item.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import com.elrorio.util.gui.tools.ResourcedText;
import java.util.Locale;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ComponentTree extends JTree {

    /**
     * Top node holding the Item given at construction; setRoot changes only its user object.
     */
    protected DefaultMutableTreeNode root;

    protected DefaultTreeModel model;

    /**
     * Messages for the two addNode assertions, decoded once when the class is initialized.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public ComponentTree(ComponentTree.Item root) {
        this.root = new DefaultMutableTreeNode(root);
        model = new DefaultTreeModel(this.root);

        compose();
    }

    /**
     * Returns fresh insets with only a 5-pixel right gap, in place of any insets a border would
     * supply.
     */
    @Override
    public Insets getInsets() {
        return new Insets(0, 0, 0, 5);
    }

    public ComponentTree.Item getRoot() {
        return (ComponentTree.Item) root.getUserObject();
    }

    /**
     * The model is not told of the new user object, so repaint() is what brings the new text and
     * icons on screen.
     */
    public void setRoot(ComponentTree.Item root) {
        this.root.setUserObject(root);
        repaint();
    }

    /**
     * A null parent means the root. The first assertion fails when no node's Item equals parent;
     * the second fails when child equals parent or any Item already below it. The new node is
     * appended as the last child, and scrollPathToVisible expands its ancestors.
     */
    public void addNode(ComponentTree.Item parent, ComponentTree.Item child) {
        Assert.notNull(child);

        DefaultMutableTreeNode parentNode = parent != null ?
            findNode(parent, root) :
            root;
        Assert.isTrue(parentNode != null, strings[0]);
        Assert.isTrue(findNode(child, parentNode) == null, strings[1]);

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
        model.insertNodeInto(node, parentNode, parentNode.getChildCount());

        scrollPathToVisible(new TreePath(node.getPath()));
        repaint();
    }

    /**
     * The selection moves to row 0 first; then only the first node matching the Item is removed,
     * along with its subtree. An Item not in the tree leaves the structure unchanged.
     */
    public void removeNode(ComponentTree.Item node) {
        Assert.notNull(node);

        setSelectionRow(0);

        DefaultMutableTreeNode current = findNode(node, root);
        if (current != null) {
            removeNode(current);
        }

        repaint();
    }

    /**
     * Each pass takes index 0 because every removal shifts the remaining children down; the root
     * itself stays.
     */
    public void clearNodes() {
        setSelectionRow(0);
        while (root.getChildCount() > 0) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) root.getChildAt(0);
            removeNode(node);
        }
    }

    /**
     * Returns null when nothing is selected; single selection mode leaves at most one path to
     * read.
     */
    public ComponentTree.Item getSelectedNode() {
        TreePath path = getSelectionPath();
        if (path == null) {
            return null;
        }

        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode) path.getLastPathComponent();
        return (ComponentTree.Item) node.getUserObject();
    }

    /**
     * Selects the nearest row, so a point below the last row selects that last row.
     */
    public void selectNode(int x, int y) {
        setSelectionPath(getClosestPathForLocation(x, y));
    }

    public void selectRoot() {
        setSelectionPath(getPathForRow(0));
    }

    /**
     * Replaces the sample model that JTree's no-argument constructor installs.
     */
    private void compose() {
        setModel(model);
        getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);

        setShowsRootHandles(true);

        // select first node by default
        setSelectionRow(0);

        setCellRenderer(new ComponentTree.ItemCellRenderer());
    }

    /**
     * Recurses into the children first, then detaches the node through the model, which notifies
     * the tree and takes any remaining subtree with it.
     */
    private void removeNode(DefaultMutableTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child =
                (DefaultMutableTreeNode) node.getChildAt(i);
            removeNode(child);
        }
        model.removeNodeFromParent(node);
    }

    /**
     * Pre-order search that checks parent itself, then each child subtree in index order. For a
     * root with children A and B, where A has child C, the visit order is root, A, C, B; the first
     * equal Item wins, and null means no match.
     */
    private DefaultMutableTreeNode findNode(
        ComponentTree.Item child,
        DefaultMutableTreeNode parent) {
        if (child.equals(parent.getUserObject())) {
            return parent;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode current =
                findNode(child, (DefaultMutableTreeNode) parent.getChildAt(i));
            if (current != null) return current;
        }
        return null;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x62;
        }
        return c;
    }

    // XOR-decodes an encoded string literal with a repeating five-value key
    private static String decodeString(char[] c) {
        // Character j is XORed with the key chosen by j mod 5, so indexes 0 and 5 share key 30.
        // intern() returns the canonical String instance.
        for (int j = 0; j < c.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 98;
                    break;
            }
            c[j] ^= key;
        }
        return new String(c).intern();
    }

    /**
     * A node of the tree: its name, text, icons and the component that it stands for.
     */
    public interface Item {
        String getName();

        String getText();

        Icon getIcon();

        Icon getExpandedIcon();

        JComponent getComponent();

        void setLocale(Locale locale);
    }

    /**
     * Shows an item's text and its icon (the expanded icon while it is expanded).
     */
    public static class ItemCellRenderer extends DefaultTreeCellRenderer {

        /**
         * The superclass call sets colours and the default leaf or folder icon. An Item then
         * replaces the text, and replaces the icon only when its icon is not null. Non-Item user
         * objects keep the default rendering.
         */
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            Object object = ((DefaultMutableTreeNode) value).getUserObject();
            if (object instanceof ComponentTree.Item) {
                ComponentTree.Item item = (ComponentTree.Item) object;
                setText(item.getText());
                Icon icon = expanded ? item.getExpandedIcon() : item.getIcon();
                if (icon != null) {
                    setIcon(icon);
                }
            }
            return this;
        }
    }

    /**
     * Name, text and component are required, while the icon may be null and serves both states.
     * getText reads the ResourcedText on every call, so after setLocale the tree shows the new
     * text on its next paint.
     */
    public static class CommonItem implements ComponentTree.Item {

        private final String name;

        private final ResourcedText text;

        private final Icon icon;

        private final JComponent component;

        private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars(""))};

        public CommonItem(
            String name,
            ResourcedText text,
            Icon icon,
            JComponent component) {
            Assert.notNull(name);
            this.name = name;

            Assert.notNull(text);
            this.text = text;

            this.icon = icon;

            Assert.notNull(component);
            this.component = component;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text.getValue();
        }

        public Icon getIcon() {
            return icon;
        }

        public Icon getExpandedIcon() {
            return icon;
        }

        public JComponent getComponent() {
            return component;
        }

        public void setLocale(Locale locale) {
            text.setLocale(locale);
        }

        @Override
        public String toString() {
            // Joins labels from strings, in the order 2, 1, 3, 0, with the name, text, icon and
            // component; a quote follows the name.
            return strings[2] + name + '\'' +
                strings[1] + text +
                strings[3] + icon +
                strings[0] + component + "";
        }

        private static char[] toXorChars(String s) {
            char[] c = s.toCharArray();
            if (c.length == 1) {
                c[0] ^= 0x32;
            }
            return c;
        }

        // XOR-decodes an encoded string literal with a repeating five-value key
        private static String decodeString(char[] c) {
            // Same scheme as the outer class with other values: a one-character input is first
            // XORed with 0x32, then character j is XORed with the key for j mod 5.
            for (int j = 0; j < c.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 54;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 51;
                        break;
                    default:
                        key = 50;
                        break;
                }
                c[j] ^= key;
            }
            return new String(c).intern();
        }
    }
}
