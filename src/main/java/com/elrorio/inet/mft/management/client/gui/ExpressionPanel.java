/*
 * Form panel for editing a condition expression as a tree of ExpressionNode objects. setExpression
 * wraps an Expression in a root node, hands that node to the ConditionEditorPanel and rebuilds the
 * Tree. Selecting a tree node loads it into the editor, and applyToSelected writes the editor's
 * expression back into the selected node. Every rebuild also refreshes a read-only text area with
 * the root's expression text, and getExpression turns the node tree back into an Expression. The
 * layout is a horizontal split: the tree is on the left, and the editor, action buttons and
 * expression text are on the right.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.Tree;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class ExpressionPanel extends FormPanel {

    /**
     * Resource keys resolved through StringResource for the tree and details titles and for the
     * panel's name and description.
     */
    public static final String
            nameKey,
            descriptionKey,
            treeTitleKey,
            detailsTitleKey;

    /**
     * A zero minimum size on both split sides lets the divider be dragged or one-touch-collapsed
     * fully to either edge, because JSplitPane honours component minimum sizes.
     */
    private static final Dimension MIN_PANEL_SIZE;

    private static final int
            DIVIDER_LOCATION = 170,
            TEXT_ROWS = 4;

    /**
     * strings[0] is the tree's constructor argument, and strings[1] to strings[3] are BorderLayout
     * constraints for the add calls below, so the index order must be kept.
     */
    private static final String[] strings;

    private final ConditionEditorPanel editor;
    private final JTextArea expressionText;
    private final ExpressionDialogAction classAction;
    private final String title;
    private final String description;

    /**
     * This field initializer runs per instance, after the static block has filled strings.
     */
    private Tree tree = new Tree(strings[0]);
    /**
     * Stays null until setExpression or resetExpression runs; refreshTree returns early while it
     * is null, and getExpression needs it set.
     */
    private ExpressionNode rootNode;

    static {
        String[] values = new String[4];
        treeTitleKey = fromKeyChars(toKeyChars(""));
        descriptionKey = fromKeyChars(toKeyChars(""));
        detailsTitleKey = fromKeyChars(toKeyChars(""));
        nameKey = fromKeyChars(toKeyChars(""));
        values[0] = fromKeyChars(toKeyChars(""));
        values[1] = fromKeyChars(toKeyChars(""));
        values[2] = fromKeyChars(toKeyChars(""));
        values[3] = fromKeyChars(toKeyChars(""));
        strings = values;
        // Zero width and height, giving the fully collapsible split described at MIN_PANEL_SIZE.
        MIN_PANEL_SIZE = new Dimension(0, 0);
    }

    public ExpressionPanel(EventContext context) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        int state = AbstractPropertyPanel.instanceCount;

        // The handler reaches the private onTreeSelection through dispatchTreeSelection.
        tree.addTreeSelectionListener(new TreeSelectionHandler(this));
        editor = new ConditionEditorPanel(this.context);
        // Kept in a field so setTargetClass can push the chosen class into the action as well as
        // the editor.
        classAction = new ExpressionDialogAction(this.context, this);

        // panel with buttons
        JPanel bPanel = UITools.createButtonsPanel(
                new JButton[]{
                        new JButton(new ContextActionCommand(this.context, this)),
                        new JButton(new ControllerAction(this.context, this)),
                        new JButton(classAction)},
                2
        );

        // Read-only; its text is replaced by refreshTree with the whole root expression after
        // every change.
        expressionText = new JTextArea();
        expressionText.setRows(TEXT_ROWS);
        expressionText.setEditable(false);
        expressionText.setBackground(Color.WHITE);

        JPanel formedExpressionPane = new JPanel(new BorderLayout(0, 12));
        formedExpressionPane.add(bPanel, strings[1]);
        formedExpressionPane.add(new JScrollPane(expressionText), strings[2]);

        // tree panel
        JPanel treePanel = new JPanel(new BorderLayout(0, 12));
        treePanel.setBorder(BorderFactory.createTitledBorder(
                new StringResource(this.context, treeTitleKey).toString())
        );
        treePanel.add(new JScrollPane(tree), strings[2]);
        treePanel.setMinimumSize(MIN_PANEL_SIZE);

        // details and buttons panel
        JPanel detailsPanel = new JPanel(new BorderLayout(0, 12));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(
                new StringResource(this.context, detailsTitleKey).toString())
        );
        detailsPanel.add(editor, strings[2]);
        detailsPanel.add(formedExpressionPane, strings[3]);
        detailsPanel.setMinimumSize(MIN_PANEL_SIZE);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setDividerSize(5);
        // Initial width of the tree side, 170 pixels; the user can move it afterwards.
        splitPane.setDividerLocation(DIVIDER_LOCATION);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        splitPane.setLeftComponent(treePanel);
        splitPane.setRightComponent(detailsPanel);

        contentPanel.add(splitPane, strings[2]);

        // Both strings are resolved once here; toString returns the title, so the panel is
        // labelled by it wherever it is listed.
        title = new StringResource(this.context, nameKey).toString();
        description = new StringResource(this.context, descriptionKey).toString();

        notePanel.addContentLabel(title, description);

        if (state != 0) {
            Event.counter++;
        }
    }

    // recursive add nodes
    private void addTreeNodes(ExpressionNode parent, ExpressionNode expressionNode) {
        // Depth-first walk: each node is attached under its parent before its own two children,
        // and a null child ends that branch.
        if (expressionNode == null) {
            return;
        }
        tree.addNode(parent, expressionNode);

        addTreeNodes(expressionNode, expressionNode.getFirstChild());
        addTreeNodes(expressionNode, expressionNode.getSecondChild());
    }

    // build and returns expression
    public Expression getExpression() {
        // Converts the whole tree from the root down, so edits applied to any node appear in the
        // result.
        return rootNode.toExpression();
    }

    // resets tree to the given expression
    public void setExpression(Expression expression) {
        // Replaces the entire tree; the editor is pointed at the new root so it shows the
        // top-level condition.
        rootNode = new ExpressionNode(expression);
        editor.setNode(rootNode);
        refreshTree();
    }

    // resets expression to default evaluation
    public void resetExpression() {
        // The default is a constant TRUE expression, that is, a condition with no restriction.
        setExpression(new ConstantExpression(Boolean.TRUE));
    }

    // applies editor contentPanel to currently selected node
    public void applyToSelected() {
        ExpressionNode expressionNode = getSelectedNode();
        // Without a selection nothing changes and the tree is not rebuilt.
        if (expressionNode == null) {
            return;
        }
        expressionNode.setExpression(editor.getExpression());

        // The tree and text area are rebuilt from the root so that both show the changed node.
        refreshTree();
    }

    public void setTargetClass(Class targetClass) {
        // The class goes to both the editor and the class action so the two stay in step.
        editor.setTargetClass(targetClass);
        classAction.setSelectedClass(targetClass);
    }

    public String getDescription() {
        return description;
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return this.title;
    }

    private void refreshTree() {
        if (rootNode == null) {
            return;
        }
        // Clearing before setting the root stops nodes of the previous expression from staying in
        // the tree; the root's two subtrees are then added recursively.
        tree.clearNodes();
        tree.setRoot(rootNode);
        addTreeNodes(rootNode, rootNode.getFirstChild());
        addTreeNodes(rootNode, rootNode.getSecondChild());
        tree.revalidate();
        tree.repaint();

        // refresh expression text
        expressionText.setText(getExpression().toString());
    }

    // returns selected expression node
    private ExpressionNode getSelectedNode() {
        // Null when nothing is selected; callers treat null as no selection.
        TreePath selPath = tree.getSelectionPath();
        if (selPath == null) {
            return null;
        }
        // get node object
        ExpressionNode node = (ExpressionNode) ((DefaultMutableTreeNode) selPath.getLastPathComponent()).getUserObject();
        return node;
    }

    // handles raise of tree selection event
    private void onTreeSelection(TreeSelectionEvent event) {
        // get selected node
        ExpressionNode expressionNode = getSelectedNode();
        // A deselection gives null, and the editor then keeps showing the last selected node.
        if (expressionNode != null) {
            editor.setNode(expressionNode);
        }
    }

    /**
     * Static package-level bridge so TreeSelectionHandler can call the private handler.
     */
    static void dispatchTreeSelection(ExpressionPanel panel, TreeSelectionEvent selectionEvent) {
        panel.onTreeSelection(selectionEvent);
    }

    // first step of decoding a stored string
    private static char[] toKeyChars(String source) {
        // Only a one-character input is changed here, with its single char XORed by 25; longer
        // input reaches fromKeyChars unchanged.
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 25;
        }
        return chars;
    }

    // second step of decoding a stored string
    private static String fromKeyChars(char[] chars) {
        // Changes the array in place, XORing each char with one of five constants picked by its
        // index modulo 5, so the pattern repeats every five characters. The result is interned so
        // that equal strings share one instance.
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 93;
                    break;

                case 1:
                    chars[i] ^= 75;
                    break;

                case 2:
                    chars[i] ^= 10;
                    break;

                case 3:
                    chars[i] ^= 53;
                    break;

                default:
                    chars[i] ^= 25;
            }
        }
        return new String(chars).intern();
    }
}
