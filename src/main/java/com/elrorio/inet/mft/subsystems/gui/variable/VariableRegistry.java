/*
 * Builds a modal Swing dialog that lists variable names. The user picks one by double-clicking it
 * or pressing OK, or backs out with Cancel or the window close box. Each of these paths ends in a
 * call on the VariablePromptCallback passed to show, which stores the result through setValue and
 * closes the dialog with hide; the dialog never stores a value itself. Package-private listener
 * classes reach the private handlers through the static accessors. Texts, mnemonics, layout
 * constraints and keystroke names are taken from the STRINGS table, which the static initializer
 * builds once.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * <p/>
 * variable editor dialog
 * <p/>
 * dialog is used for picking variable via mouse.
 * also supports keyboard by using &lt;ENTER&gt; key, &lt;ESCAPE&gt; key,
 * keyboard arrows, PgUp, PgDown etc
 * <p/>
 * each button in dialog has appropriate resource strings for setting its text and mnemonic
 *
 */
public class VariableRegistry implements VariableDialogView {

    /**
     * The size is fixed, because initDialog also makes the dialog non-resizable.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(300, 300);

    private final Resources resources;
    private final JLabel messageLabel;
    private final JList list;
    private final JDialog dialog;
    private final JButton okButton;
    private final JButton cancelButton;

    /**
     * Replaced on every call to show; every handler path calls a method on it.
     */
    private VariablePromptCallback promptCallback;
    /**
     * Written only through setValue and never reset by show, so it holds whatever the callback
     * stored last.
     */
    private String selectedValue;

    public VariableRegistry() {
        int flag = eventCount;
        // The Resources object must exist before initDialog runs, because applyResources reads
        // every text and mnemonic from it.
        resources = new Resources(STRINGS[6]);
        messageLabel = new JLabel();
        list = new JList();
        dialog = new JDialog();
        okButton = new JButton();
        cancelButton = new JButton();

        // All components are created above before initDialog wires listeners, layout and texts
        // into them.
        initDialog();
        if (flag != 0) {
            Event.counter++;
        }
    }

    /**
     * <p>
     * displays the dialog
     *
     * @param promptCallback receiver of dialog callbacks
     * @param choices        available variables
     */
    public void show(VariablePromptCallback promptCallback, String... choices) {
        int flag = eventCount;
        Assert.notNull(promptCallback);
        this.promptCallback = promptCallback;
        // Each call builds a new model around the given array; choices must be non-null, because
        // its length is read on the next line.
        list.setModel(new StringArrayListModel(this, choices));
        // Preselecting the first entry lets OK confirm at once; with no choices nothing is
        // selected, and OK then reports null.
        if (choices.length > 0) {
            list.setSelectedIndex(0);
        }
        // Because the dialog is modal, setVisible blocks here until a callback calls hide, so the
        // caller can read getValue as soon as show returns.
        dialog.setVisible(true);
        if (Event.counter != 0) {
            flag++;
            eventCount = flag;
        }
    }

    /**
     * <p>
     * closes dialog.
     */
    public void hide() {
        dialog.setVisible(false);
        // dispose releases the window's native resources; the next show makes the dialog
        // displayable again through setVisible.
        dialog.dispose();
    }

    /**
     * <p>
     * accessor for choosen variable
     *
     * @return variable which was selected.
     */
    public String getValue() {
        return selectedValue;
    }

    /**
     * <p>
     * sets choosen variable.
     *
     * @param value value to set
     */
    public void setValue(String value) {
        this.selectedValue = value;
    }

    private void handleListClick(MouseEvent mouseevent) {
        // Single clicks only move the JList selection; a click count of 2 or more chooses the
        // selected entry.
        if (mouseevent.getClickCount() >= 2) {
            chooseSelected();
        }
    }

    private void chooseSelected() {
        String value;
        // With nothing selected, the callback receives null; VariableProvider turns that into a
        // cancellation.
        if (list.getSelectedValue() != null) {
            value = list.getSelectedValue().toString();
        } else {
            value = null;
        }

        promptCallback.onValueChosen(this, value);
    }

    private void cancel() {
        promptCallback.onCancel(this);
    }

    private void handleClose() {
        // Closing the window is treated exactly like pressing Cancel.
        cancel();
    }

    private void initDialog() {
        JComponent contentPane = createContentPane();
        dialog.setContentPane(contentPane);

        // DO_NOTHING_ON_CLOSE leaves closing to DialogWindowAdapter, so the callback is always
        // told; otherwise Swing would hide the dialog without any callback.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new DialogWindowAdapter(this));

        // Modality is what makes show block until a callback hides the dialog.
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setSize(DIALOG_SIZE);
        // A null reference centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);

        // Keystrokes are set up after setContentPane, because setupKeyStrokes casts the installed
        // content pane to JComponent.
        setupKeyStrokes();
        applyResources();
    }

    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The region constraints for the header, list and button panels come from the STRINGS
        // table; an entry that BorderLayout does not know makes add throw
        // IllegalArgumentException.
        panel.add(createHeaderPanel(), STRINGS[3]);
        panel.add(createListPanel(), STRINGS[4]);
        panel.add(createButtonPanel(), STRINGS[5]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        // A left-aligned row with 12-pixel gaps on a white background holds the message label.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(messageLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JPanel createListPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // Single selection means getSelectedValue refers to at most one entry.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new ListMouseAdapter(this));

        JScrollPane scollPane = new JScrollPane(list);
        // Uses the same STRINGS entry as the list panel's region in createContentPane.
        panel.add(scollPane, STRINGS[4]);

        panel.setBorder(UITools.createDataBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        // MigLayout takes layout, column and row constraints in that order; the first two come
        // from STRINGS and the row constraints are left empty.
        JPanel panel = new JPanel(new MigLayout(STRINGS[2], STRINGS[0], ""));

        okButton.addActionListener(new OkActionListener(this));
        // Only the OK button gets a cell constraint; Cancel is added with the default.
        panel.add(okButton, STRINGS[1]);

        cancelButton.addActionListener(new CancelActionListener(this));
        panel.add(cancelButton);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Binds Enter and Escape on the content pane, each under a name from STRINGS, to the Action
     * each button carries at the time of the call.
     */
    private void setupKeyStrokes() {
        JComponent parent = (JComponent) dialog.getContentPane();
        final Action okAction = okButton.getAction();
        UITools.setupStroke(parent, KeyEvent.VK_ENTER, STRINGS[8], okAction);

        JComponent parent1 = (JComponent) dialog.getContentPane();
        final Action cancelAction = cancelButton.getAction();
        UITools.setupStroke(parent1, KeyEvent.VK_ESCAPE, STRINGS[7], cancelAction);
    }

    private void applyResources() {
        // Sets the dialog title, the message label, both button texts and both mnemonics from
        // resource keys held in STRINGS.
        dialog.setTitle(resources.getString(STRINGS[12]));

        messageLabel.setText(resources.getString(STRINGS[9]));

        okButton.setText(resources.getString(STRINGS[13]));
        okButton.setMnemonic(resources.getChar(STRINGS[11]));

        cancelButton.setText(resources.getString(STRINGS[10]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[14]));

        // Runs after both texts are set, so the shared width is based on the final labels.
        UITools.makeSameWidth(okButton, cancelButton);
    }

    public static int eventCount = 0;

    // accessors used by the listener classes
    static void closeDialog(VariableRegistry registry) {
        registry.handleClose();
    }

    static void handleMouse(VariableRegistry registry, MouseEvent event) {
        registry.handleListClick(event);
    }

    static void confirmSelection(VariableRegistry registry) {
        registry.chooseSelected();
    }

    static void cancelSelection(VariableRegistry registry) {
        registry.cancel();
    }

    /**
     * The fifteen strings, indexed 0 to 14, used as the resource bundle name, resource keys,
     * layout constraints and keystroke names; the static initializer fills it before any instance
     * is created.
     */
    private static final String STRINGS[];

    static {
        // Each entry passes its literal through prepare and then decode.
        STRINGS = (new String[]{
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare(""))
        });
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, then returns the
     * interned result; the input array itself is modified and returned.
     */
    private static String decode(char chars[]) {
        int length = chars.length;
        char result[] = chars;
        for (int k = 0; length > k; k++) {
            int key = 61;
            switch (k % 5) {
                case 0:
                    key = 2;
                    break;

                case 1:
                    key = 116;
                    break;

                case 2:
                    key = 30;
                    break;

                case 3:
                    key = 91;
                    break;

                default:
                    key = 61;
                    break;
            }
            result[k] ^= key;
        }
        // Interning makes equal strings share one instance.
        return (new String(result)).intern();
    }

    /**
     * Only a one-char input is XORed here, with the same constant as decode's default key; inputs
     * of any other length pass through unchanged.
     */
    private static char[] prepare(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }
}
