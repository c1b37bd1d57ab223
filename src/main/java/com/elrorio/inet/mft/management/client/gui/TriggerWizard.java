/*
 * Edits a workflow Trigger in three wizard steps: name and event class, a filter expression, then
 * action contexts. The constructor fills each step from the given trigger and tracks the event
 * class that the later steps were set up for. nextItem resets those steps when the user changes
 * the class on the first step. buildTrigger then assembles a new Trigger from the steps' current
 * values.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Dimension;

import javax.swing.JComponent;

final class TriggerWizard extends AbstractWizard
{
    /**
     * The event class the expression and contexts steps are configured for; set from the trigger
     * and updated only in nextItem.
     */
    private Class eventClass;
    private final TriggerEditorPanel triggerStep;
    private final ExpressionPanel expressionStep;
    private final ActionContextsPanel contextsStep;

    public TriggerWizard(EventContext context, Trigger trigger)
    {
        super(null, "", context);

        eventClass = trigger.getEventClass();

        triggerStep = new TriggerEditorPanel(this.context);
        triggerStep.populate(trigger);
        addStep(triggerStep);

        expressionStep = new ExpressionPanel(this.context);
        expressionStep.setTargetClass(eventClass);
        expressionStep.setExpression(trigger.getExpression());
        addStep(expressionStep);

        contextsStep = new ActionContextsPanel(this.context);
        contextsStep.setSelectedClass(eventClass);
        contextsStep.setActionContexts(trigger.getContexts());
        addStep(contextsStep);

        // The title is computed after all three steps are added, so its step count is 3.
        setTitle(getTitle());
        packed = false;
        // Starts at a fixed 700 by 530 size.
        setSize(defaultSize);
    }

    public String getTitle()
    {
        // Step numbers are shown 1-based: on the first of three steps the arguments are 1 and 3.
        Object[] args = new Object[] {new Integer(currentItem + 1), new Integer(steps.size())};

        return new StringResource(context, titleFormat).toString(args);
    }

    public Trigger buildTrigger()
    {
        // A new Trigger, so the trigger passed to the constructor is not modified here.
        Trigger trigger = new Trigger();

        trigger.setName(triggerStep.getTriggerName());
        trigger.setEventClass(triggerStep.getEventClass());
        trigger.setDescription(triggerStep.getDescription());
        trigger.setExpression(expressionStep.getExpression());
        trigger.setContexts(contextsStep.getActionContexts());
        trigger.setAllowErrorEvent(triggerStep.isAllowErrorEvent());

        return trigger;
    }

    protected void nextItem()
    {
        // Reference comparison: only leaving the trigger step can change the event class.
        if ((JComponent) steps.get(currentItem) == triggerStep)
        {
            if (!triggerStep.getEventClass().equals(eventClass))
            {
                eventClass = triggerStep.getEventClass();

                expressionStep.setTargetClass(eventClass);
                // An expression and contexts written for the old class would not match the new
                // one, so both are cleared before moving on.
                expressionStep.resetExpression();
                contextsStep.setSelectedClass(eventClass);
                contextsStep.setActionContexts(new ActionContext[] { });
            }
        }

        super.nextItem();
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] array)
    {
        for (int i = 0, l = array.length; i < l; i++)
        {
            char k;
            switch (i % 5)
            {
                case 0:
                    k = 0x73;
                    break;
                case 1:
                    k = 0x1b;
                    break;
                case 2:
                    k = 0x67;
                    break;
                case 3:
                    k = 0x1b;
                    break;
                default:
                    k = 0x6f;
                    break;
            }
            array[i] ^= k;
        }
        return String.valueOf(array).intern();
    }

    private static char[] decodeChars(String s)
    {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] ^= 0x6f;
        }
        return buffer;
    }

    private static final String titleFormat = decodeString(decodeChars(""));

    private static final Dimension defaultSize = new Dimension(700, 530);
}
