/*
 * Wraps a caller-supplied component in a modal dialog with OK and Cancel buttons. Enter, Escape
 * and the window's close button trigger the same actions. The content pane is built on the first
 * show: it is packed if the packed flag is set and then centred on the owner. confirm() shows the
 * dialog and blocks until one of the actions hides it, then disposes it and reports whether OK was
 * accepted. OK is accepted only when the content is not Verifiable or reports itself correct.
 * canceled starts true, so every other way out counts as a cancel.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({"PublicMethodWithoutLogging", "OverloadedVarargsMethod", "OverloadedMethodsWithSameNumberOfParameters", "serial", "TypeMayBeWeakened", "NonPrivateFieldAccessedInSynchronizedContext"})
public class StandardDialog extends JDialog {

    // Key that StringResource resolves with the dialog's context; the result becomes the OK
    // action's name and so the OK button label.
    protected static final String                   OK_ACTION;
    
    // Resolved the same way, but only the first character is used, as the OK mnemonic, so the
    // resolved text must not be empty or charAt(0) throws.
    protected static final String                   OK_ACTION_MNEMONIC;

    protected static final String                   CANCEL_ACTION;

    protected static final String                   CANCEL_ACTION_MNEMONIC;
    
    // Required non-null by the constructor, because every label and mnemonic lookup in
    // initOkAction and initCancelAction passes it to StringResource.
    protected EventContext                          context;
    
    // Holds the Enter and Escape key bindings, and is checked for Verifiable when OK is pressed.
    protected JComponent                            content;
    
    protected Action                                okAction;
    
    protected Action                                cancelAction;
    
    // False until the first setVisible(true) builds the content pane, so later shows neither
    // rebuild it nor pack it again.
    protected boolean                               composed;
    
    // Read only on the first show; init sets it to true, and setPacked(false) must be called
    // before that show to keep a size chosen by the caller.
    protected boolean                               packed;
    
    // Only onOKAction clears this; init and onCancelAction set it.
    protected boolean                               canceled;

    // Only initCancelAction updates this shared counter, and only under a condition outside this
    // class.
    public static int                               cancelCount;

    private static final String[]                   encodedStrings;

    static {
        String[] strings = new String[8];
        CANCEL_ACTION_MNEMONIC = decodeString(prepareChars(""));
        OK_ACTION_MNEMONIC = decodeString(prepareChars(""));
        CANCEL_ACTION = decodeString(prepareChars(""));
        OK_ACTION = decodeString(prepareChars(""));
        strings[0] = decodeString(prepareChars(""));
        strings[1] = decodeString(prepareChars(""));
        strings[2] = decodeString(prepareChars(""));
        strings[3] = decodeString(prepareChars(""));
        strings[4] = decodeString(prepareChars(""));
        strings[5] = decodeString(prepareChars(""));
        strings[6] = decodeString(prepareChars(""));
        strings[7] = decodeString(prepareChars(""));
        encodedStrings = strings;
    }
    
    // context is stored before init runs because initActions already resolves labels through it.
    public StandardDialog(Frame frame, String title, JComponent content, EventContext context) {
        super(frame, title);
        Assert.notNull(context);
        this.context = context;
        init(content);
    }
    
    public boolean isPacked() {
        return packed;
    }
    
    public void setPacked(boolean packed) {
        this.packed = packed;
    }
    
    // Because the dialog is modal, setVisible(true) does not return until OK, Cancel, Escape or
    // the close button hides it. The result is true only when onOKAction cleared canceled.
    public boolean confirm() {
        setVisible(true);
        dispose();
        return !isCanceled();
    }

    // content must be stored before initActions, since both action setups register their key
    // bindings in this component's input and action maps.
    protected void init(JComponent content) {
        Assert.notNull(content);
        this.content = content;
        initActions();
        initWindowListener();
        composed = false;
        packed = true;
        // Starting as canceled means any exit that is not an accepted OK makes confirm() return
        // false.
        canceled = true;
        setModal(true);
        // The window listener added above runs onCancelAction on closing, before this close
        // operation disposes the window.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
    }

    protected void initActions() {
        initOkAction();
        initCancelAction();
    }
    
    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, OK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onOKAction();
            }
        };
        // The mnemonic is the character code of the first character of the resolved text, boxed as
        // an Integer under the action property key from encodedStrings[2].
        okAction.putValue(encodedStrings[2], new Integer(new StringResource(context, OK_ACTION_MNEMONIC).toString().charAt(0)));
        // WHEN_IN_FOCUSED_WINDOW lets Enter fire OK even while focus sits in a child field of the
        // content.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), encodedStrings[7]);
        content.getActionMap().put(encodedStrings[7], okAction);
    }
    
    // If the content is Verifiable and isCorrect() returns false, the dialog stays open and
    // canceled keeps its value. Otherwise it clears canceled and hides the dialog, which releases
    // the blocked confirm().
    protected void onOKAction() {
        JComponent panel = getContent();
        if (!(panel instanceof Verifiable) || ((Verifiable) panel).isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }
    
    protected void initCancelAction() {
        int coverage = cancelCount;
        cancelAction = new AbstractAction(new StringResource(context, CANCEL_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                onCancelAction();
            }
        };
        cancelAction.putValue(encodedStrings[2], new Integer(new StringResource(context, CANCEL_ACTION_MNEMONIC).toString().charAt(0)));
        // Escape is bound like Enter, but under its own action-map key, which leads to the cancel
        // action.
        content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), encodedStrings[3]);
        content.getActionMap().put(encodedStrings[3], cancelAction);
        if (Event.status != 0) {
            coverage++;
            cancelCount = coverage;
        }
    }

    // Shared by the Cancel button, the Escape binding and the window-closing listener.
    protected void onCancelAction() {
        canceled = true;
        setVisible(false);
    }
    
    protected void initWindowListener() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancelAction();
            }
        });
    }

    // A BorderLayout with a 12-pixel vertical gap puts the content and the button bar in separate
    // regions; it is called once, from the first setVisible(true).
    protected JPanel composeContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 12));
        panel.add(content, encodedStrings[0]);
        panel.add(createButtonBar(), encodedStrings[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
    
    // The buttons are built from the same Action objects as the key bindings, so they share
    // labels, mnemonics and handlers. makeSameWidth gives both buttons one width.
    protected JPanel createButtonBar() {
        JPanel bar = new JPanel(new MigLayout(encodedStrings[4], encodedStrings[5], ""));
        JButton ok = new JButton(okAction);
        JButton cancel = new JButton(cancelAction);
        UITools.makeSameWidth(ok, cancel);
        bar.add(ok, encodedStrings[6]);
        bar.add(cancel);
        return bar;
    }

    @Override
    public void setVisible(boolean visible) {
        // Building is deferred to the first show, so setPacked called after construction still
        // takes effect.
        if (visible && !composed) {
            setContentPane(composeContentPane());
            if (packed) {
                pack();
            }
            // Positioning comes after pack(), so the centring uses the final size.
            setLocationRelativeTo(getOwner());
            composed = true;
        }
        super.setVisible(visible);
    }

    public JComponent getContent() {
        return content;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    // A one-character array has that character XORed with 13; arrays of any other length come back
    // unchanged.
    private static char[] prepareChars(final String string) {
        char[] chars = string.toCharArray();
        boolean skip = chars.length == 1;
        if (skip) {
            int ch = chars[0];
            ch ^= 13;
            chars[0] = (char) ch;
        }
        return chars;
    }

    // Reverses the cyclic XOR masking of the stored string constants.
    private static String decodeString(final char[] string) {
        // Changes the given array in place: the character at index i is XORed with the mask for i
        // % 5, from 55, 91, 34, 22 and 13 in turn. For example, index 7 gives 7 % 5 = 2, so the
        // mask is 34. The resulting string is interned.
        int len = string.length;
        final char[] restored = string;
        for (int masked = 0; len > masked; masked++) {
            int mask;
            switch (masked % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 22;
                    break;
                default:
                    mask = 13;
            }
            int cp = restored[masked];
            restored[masked] = (char) (cp ^ mask);
        }
        return new String(restored).intern();
    }
}
