/*
 * Runs a three-step wizard that collects a trigger's general settings, its expression and its
 * action contexts, then assembles them into a Trigger. The steps are added in a fixed order, and
 * buildTrigger reads from all three step panels. When the user moves on from the general step with
 * a different event class than last time, the two later steps are reset to match the new class.
 * The title shows the current step number and the total number of steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Dimension;

import javax.swing.JComponent;

final class TriggerWizard2 extends AbstractWizard
{
  private static final Dimension size = new Dimension(700, 530);

  private static final String titleFormat = decodeString(encodeChars(""));

  private final TriggerEditorPanel generalStep;
  private final ExpressionPanel expressionStep;
  private final ActionContextsPanel contextsStep;

  /**
   * The event class seen on the last advance from the general step. It is null until then, so the
   * first advance always resets the later steps.
   */
  private Class lastEventClass;

  public TriggerWizard2(EventContext context)
  {
    super(null, "", context);

    generalStep = new TriggerEditorPanel(this.context);
    // All steps are added before setTitle, because getTitle uses steps.size() and would report
    // zero steps otherwise.
    addStep(generalStep);
    expressionStep = new ExpressionPanel(this.context);
    addStep(expressionStep);
    contextsStep = new ActionContextsPanel(this.context);
    addStep(contextsStep);

    setTitle(getTitle());
    // packed is cleared and the size is fixed at 700 by 530.
    packed = false;
    setSize(size);
  }

  @Override
  public String getTitle()
  {
    // currentItem is zero-based, so on the first of three steps the arguments are 1 and 3.
    Object[] args =  {new Integer(currentItem + 1), new Integer(steps.size())};
    StringResource resource = new StringResource(context, titleFormat);
    return resource.toString(args);
  }

  /**
   * Builds a new Trigger from whatever the panels hold when it is called. Nothing is validated
   * here.
   */
  public Trigger buildTrigger()
  {
    Trigger trigger = new Trigger();
    trigger.setName(generalStep.getTriggerName());
    trigger.setEventClass(generalStep.getEventClass());
    trigger.setDescription(generalStep.getDescription());
    trigger.setExpression(expressionStep.getExpression());
    trigger.setContexts(contextsStep.getActionContexts());
    trigger.setAllowErrorEvent(generalStep.isAllowErrorEvent());

    return trigger;
  }

  @Override
  protected void nextItem()
  {
    // currentItem still points at the step being left, because super.nextItem runs only
    // afterwards.
    JComponent currentPanel = (JComponent)steps.get(currentItem);
    if (currentPanel == generalStep)
    {
      Class eventClass = generalStep.getEventClass();
      // getEventClass must not return null here. Leaving the general step with an unchanged class
      // keeps the user's expression and contexts.
      if (!eventClass.equals(lastEventClass))
      {
        lastEventClass = generalStep.getEventClass();
        expressionStep.setTargetClass(lastEventClass);
        expressionStep.resetExpression();
        contextsStep.setSelectedClass(lastEventClass);
        // Contexts chosen for the previous class are cleared by passing an empty array.
        contextsStep.setActionContexts(new ActionContext[0]);
      }
    }

    super.nextItem();
  }

  // Resource keys are stored masked; the first step flips a lone character.
  private static char[] encodeChars(String text)
  {
    char[] chars = text.toCharArray();
    // A one-character key is flipped with this constant before the keyed pass. Other lengths pass
    // through.
    if (chars.length == 1)
    {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  // Second step: XOR each character with a five-value repeating key.
  private static String decodeString(char[] chars)
  {
    // Keys cycle with index % 5, so index 8 uses the key of index 3.
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
        case 0:
          key = 54;
          break;
        case 1:
          key = 19;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 76;
          break;
      }
      chars[index] = (char)(chars[index] ^ key);
    }
    // The characters are changed in place, then wrapped and interned.
    return new String(chars).intern();
  }

}
