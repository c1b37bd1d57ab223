/*
 * Static helpers that build Swing panels with fixed 12-pixel spacing, stack components vertically
 * or horizontally in BoxLayout panels, even out component sizes and bind keystrokes to actions.
 * Panel builders call the sizing helpers first, so that preferred sizes are settled before
 * components are added. The finish methods are meant to be called last, on a BoxLayout panel from
 * a create method, to push its contents to the top or left. Assertion messages come from a small
 * table that is built once when the class loads.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class UITools {
    public static int counter = 0;

    /**
     * Built during class initialisation: each literal is masked character by character and then
     * unmasked, and the result is interned. Index 0 is used by both finish methods and index 1 by
     * the fields-and-labels builder.
     */
    private static final String[] messages = {
        unmaskToString(toCharsWithMask("")),
        unmaskToString(toCharsWithMask(""))
    };

    public static Border createRecommendedBorder() {
        return BorderFactory.createEmptyBorder(
            12, 12, 12, 12
        );
    }

    public static Border createButtonsBorder() {
        return BorderFactory.createEmptyBorder(
            0, 12, 12, 12
        );
    }

    public static Border createDataBorder() {
        return BorderFactory.createCompoundBorder(
            new ButtomEtchedBorder(), 
            createRecommendedBorder()
        );
    }

    /**
     * Margins are widened before the widths are evened out, because the margin feeds into each
     * button's preferred width. The FlowLayout uses a 5-pixel horizontal gap and no vertical gap;
     * align is a FlowLayout constant such as LEFT or RIGHT.
     */
    public static JPanel createButtonsPanel(JButton[] buttons, int align) {

        setRecommendedMargin(buttons);
        makeSameWidth(buttons);

        JPanel result = new JPanel(
            new FlowLayout(align, 5, 0)
        );

        for (int i = 0; i < buttons.length; i++) {
            result.add(buttons[i]);
        }

        return result;
    }

    public static JPanel createVerticalPanel() {

        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

        return result;
    }

    /**
     * A strut goes between neighbours but not after the last one, so three components give five
     * children. An empty array gives an empty panel.
     */
    public static JPanel createVerticalPanel(JComponent[] components, int gap) {

        JPanel result = createVerticalPanel();

        int actualSize = components.length-1;
        for (int i = 0; i < components.length; i++) {
            result.add(components[i]);

            if (i < actualSize) {
                result.add(Box.createVerticalStrut(gap));
            }
        }

        return result;
    }

    public static JPanel createVerticalPanel(JComponent[] components) {
        return createVerticalPanel(components, 12);
    }

    /**
     * Each row holds fields[i] followed by labels[i], in that order. Because every field gets the
     * same width first, the labels line up in one column.
     */
    public static JPanel createVerticalPanel(
        JComponent[] fields,
        JComponent[] labels)
    {

        // A length mismatch is rejected here, before any component is resized.
        Assert.areEqual(fields.length, labels.length, messages[1]);

        makeSameWidth(fields);

        JPanel[] all = new JPanel[fields.length];
        for (int i = 0; i < fields.length; i++) {
            all[i] = createHorizontalPanel(
                new JComponent[] {fields[i], labels[i]},
                true
            );
        }

        return createVerticalPanel(all);
    }

    /**
     * Requires a BoxLayout panel. A panel returned by createHorizontalPanel with addAtLeft set is
     * a FlowLayout wrapper and fails this check. The glue takes up the spare height, so the
     * earlier children stay at the top.
     */
    public static JPanel finishVerticalPanel(JPanel panel) {
        Assert.isTrue(
            panel.getLayout() instanceof BoxLayout,
            messages[0]
        );

        panel.add(Box.createVerticalGlue());

        return panel;
    }

    public static JPanel createHorizontalPanel() {

        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        return result;
    }

    public static JPanel createHorizontalPanel(
        JComponent[] components,
        boolean addAtLeft)
    {
        return createHorizontalPanel(components, 12, addAtLeft);
    }

    /**
     * Every component's alignmentX is set to centre before it is added, so callers' own alignmentX
     * values are overwritten. When addAtLeft is true, the caller gets a left-aligned FlowLayout
     * wrapper rather than the BoxLayout panel, which stops the row from stretching across its
     * container.
     */
    public static JPanel createHorizontalPanel(
        JComponent[] components,
        int gap,
        boolean addAtLeft)
    {

        Assert.notNull(components);

        setGroupAlignmentX(components, Component.CENTER_ALIGNMENT);

        JPanel result = createHorizontalPanel();

        int actualSize = components.length-1;
        for (int i = 0; i < components.length; i++) {
            result.add(components[i]);

            if (i < actualSize) {
                result.add(Box.createHorizontalStrut(gap));
            }
        }

        if (addAtLeft) {
            JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
            temp.add(result);

            result = temp;
        }

        return result;
    }

    /**
     * Same precondition as finishVerticalPanel; here the glue takes up spare width, so the
     * children stay at the left.
     */
    public static JPanel finishHorizontalPanel(JPanel panel) {
        Assert.isTrue(
            panel.getLayout() instanceof BoxLayout,
            messages[0]
        );

        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    public static void setGroupAlignmentX(
        JComponent[] components,
        float alignment)
    {

        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentX(alignment);
        }
    }
    
    public static void setGroupAlignmentY(
        JComponent[] components,
        float alignment)
    {

        for (int i = 0; i < components.length; i++) {
            components[i].setAlignmentY(alignment);
        }
    }
    
    /**
     * Only the left and right insets change; top and bottom keep the button's current values. The
     * changed Insets are passed back through setMargin so the button applies them.
     */
    public static void setRecommendedMargin(JButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            JButton button = buttons[i];

            Insets margin = button.getMargin();
            margin.left = 12;
            margin.right = 12;

            button.setMargin(margin);
        }
    }
    
    /**
     * Finds the widest preferred width, then pins preferred, minimum and maximum to that width,
     * keeping each component's own preferred height. Example: widths 60 and 80 both become 80. An
     * empty array leaves everything unchanged.
     */
    public static void makeSameWidth(JComponent ... components) {
        Assert.notNull(components);

        int prefWidth = 0;
        for (int i = 0; i < components.length; i++) {
            prefWidth = Math.max(
                prefWidth,
                components[i].getPreferredSize().width
            );
        }
        
        // Preferred size is set first, so the later getPreferredSize calls return the height just
        // set; every component gets the same height in all three sizes.
        for (int i = 0; i < components.length; i++) {
            components[i].setPreferredSize(
                new Dimension(
                    prefWidth, components[i].getPreferredSize().height
                )
            );
            
            components[i].setMinimumSize(
                new Dimension(
                    prefWidth, components[i].getPreferredSize().height
                )
            );
            
            components[i].setMaximumSize(
                new Dimension(
                    prefWidth, components[i].getPreferredSize().height
                )
            );
        }
    }
    
    /**
     * The chosen size becomes both minimum and maximum; preferred size is left alone. Each fixed
     * dimension comes from the preferred size and each free one from the current maximum. With
     * neither flag set, the current maximum is copied into the minimum.
     */
    public static void fixComponentSize(
        JComponent component,
        boolean fixWidth,
        boolean fixHeight)
    {

        Assert.notNull(component);

        Dimension size;

        if (fixHeight && fixWidth) {
            size = component.getPreferredSize();
        }
        else if (fixWidth) {
            size = new Dimension(
                component.getPreferredSize().width,
                component.getMaximumSize().height
            );
        }
        else if (fixHeight) {
            size = new Dimension(
                component.getMaximumSize().width,
                component.getPreferredSize().height
            );
        }
        else {
            size = component.getMaximumSize();
        }

        component.setMaximumSize(size);
        component.setMinimumSize(size);
    }

    public static void fixComponentSize(JComponent component) {
        fixComponentSize(component, true, true);
    }

    public static void fixComponentsSize(JComponent[] components) {

        for (int i = 0; i < components.length; i++) {
            fixComponentSize(components[i]);
        }
    }

    public static void fixComponentsSize(
        JComponent[] components,
        boolean fixWidth,
        boolean fixHeight)
    {

        Assert.notNull(components);

        for (int i = 0; i < components.length; i++) {
            fixComponentSize(components[i], fixWidth, fixHeight);
        }
    }

    public static JPanel createPanel(JComponent[] components) {
        JPanel panel = new JPanel(
            new FlowLayout(
                FlowLayout.LEFT,
                5,
                0
            )
        );

        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
        }

        return panel;
    }

    /**
     * WHEN_IN_FOCUSED_WINDOW fires the keystroke while any component in comp's window has focus,
     * not only comp itself. actionName links the InputMap entry to the ActionMap entry, so reusing
     * a name replaces the earlier action for that component.
     */
    public static void setupStroke(
        JComponent comp,
        int key,
        int modifier,
        String actionName,
        Action action)
    {

        KeyStroke stroke = KeyStroke.getKeyStroke(key, modifier);

        InputMap mapUpStroke = comp.getInputMap(
             JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        mapUpStroke.put(stroke, actionName);
        comp.getActionMap().put(actionName, action);
    }

    public static void setupStroke(
        JComponent comp,
        int key,
        String actionName,
        Action action)
    {

        // A modifier of 0 means the bare key, with no Shift, Ctrl or Alt.
        setupStroke(comp, key, 0, actionName, action);
    }

    /**
     * Only static helpers; the class is not meant to be instantiated.
     */
    private UITools() {
    }

    /**
     * Only a one-character string is changed, by XOR with 0xA; longer or empty strings are
     * returned as plain character arrays.
     */
    private static char[] toCharsWithMask(String paramString) {
        char[] result = paramString.toCharArray();
        if (result.length == 1)
        {
            result[0] = (char)(result[0] ^ 0xA);
        }
        return result;
    }

    // Decodes a masked string constant by XOR with a repeating 5-step key.
    private static String unmaskToString(char[] result)
    {
        int j = (result).length;
        for (int i = 0; j > i; ++i)
        {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 10;
                    break;
            }
            result[i] = (char)(result[i] ^ key);
        }

        return new String(result).intern();
    }

}
