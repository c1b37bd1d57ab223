package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog that leads through its steps one by one: back, next, finish (the dialog's OK) and
 * cancel. A step that is a {@link WizardPanel} decides whether it may be left; the last step must
 * be correct to finish. Subclasses name the dialog after the step shown in {@link #getTitle()}.
 */
public abstract class AbstractWizard extends StandardDialog {

    private static final String BACK_ACTION = "wizard.back";

    private static final String NEXT_ACTION = "wizard.next";

    protected final List steps = new ArrayList();

    protected int currentItem;

    private Action backAction;

    private Action nextAction;

    protected AbstractWizard(Frame frame, String title, EventContext context) {
        super(frame, title, new JPanel(new CardLayout()), context);
        setPacked(true);
    }

    protected void addStep(JComponent step) {
        Assert.notNull(step);
        content.add(step, String.valueOf(steps.size()));
        steps.add(step);
        updateActions();
    }

    protected void nextItem() {
        if (currentItem >= steps.size() - 1 || !allowsNext(currentStep())) {
            return;
        }
        currentItem++;
        showCurrentItem();
    }

    protected void previousItem() {
        JComponent step = currentStep();
        if (currentItem == 0 || step instanceof WizardPanel && !((WizardPanel) step).allowsPrevious()) {
            return;
        }
        currentItem--;
        showCurrentItem();
    }

    @Override
    protected void onOKAction() {
        if (currentItem == steps.size() - 1 && allowsNext(currentStep())) {
            setCanceled(false);
            setVisible(false);
        }
    }

    @Override
    protected JPanel createButtonBar() {
        backAction = new AbstractAction(new StringResource(context, BACK_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
        updateActions();

        JButton[] buttons = {
            new JButton(backAction), new JButton(nextAction), new JButton(okAction), new JButton(cancelAction)
        };
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        UITools.makeSameWidth(buttons);
        for (JButton button : buttons) {
            bar.add(button);
        }
        return bar;
    }

    private JComponent currentStep() {
        return (JComponent) steps.get(currentItem);
    }

    private void showCurrentItem() {
        ((CardLayout) content.getLayout()).show(content, String.valueOf(currentItem));
        setTitle(getTitle());
        updateActions();
    }

    private void updateActions() {
        boolean last = currentItem == steps.size() - 1;
        okAction.setEnabled(last);
        if (backAction != null) {
            backAction.setEnabled(currentItem > 0);
            nextAction.setEnabled(!last);
        }
    }

    private static boolean allowsNext(JComponent step) {
        if (step instanceof WizardPanel) {
            return ((WizardPanel) step).allowsNext();
        }
        return !(step instanceof Verifiable) || ((Verifiable) step).isCorrect();
    }
}
