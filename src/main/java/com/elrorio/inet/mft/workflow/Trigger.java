/*
 * Configured through setters, a trigger handles one event per call to process. It builds a
 * workflow Context from the event and evaluates the expression; when that yields true, it obtains
 * actions through ActionWorkflowEvent and runs them in array order on the calling thread. A
 * running action has a one-day cancel timer, and an action that fails or is canceled stops the run
 * and raises a TriggerErrorEvent when allowErrorEvent is set. Any Throwable from these steps is
 * logged as a warning and not rethrown.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;

import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents workflow trigger. Trigger represents binding between event expression and
 * sequence of actions. If the expression is true, the actions are created and executed.
 * Uses ActionWorkflowEvent to get the action for each action context.
 */
public class Trigger {

    private String name;

    private String description;

    private Domain domain;

    private Class eventClass;

    private Expression expression;

    /**
     * Shared by all triggers; one builder turns any event into a Context.
     */
    private static final ContextBuilder CONTEXT_FACTORY = new ContextBuilder();

    private ActionContext[] contexts;

    /**
     * Shared empty array, so a new trigger starts with no actions rather than null.
     */
    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day: the longest an action may run before
     * its cancel task fires.
     */
    private static final long DEFAULT_TIMEOUT = 24 * 60 * 60 * 1000;

    private boolean allowErrorEvent;

    private static final String logMessage = decryptString(stringToChars(""));

    public Trigger() {
        contexts = DEFAULT_CONTEXTS;
    }

    /**
     * contexts get new ActionContext objects through the copy constructor, while domain,
     * expression and event class are shared references.
     */
    public Trigger(Trigger other) {
        int i = AbstractAction.actionCounter;
        name = other.name;
        description = other.description;
        domain = other.domain;
        eventClass = other.eventClass;
        expression = other.expression;
        contexts = cloneContexts(other.contexts);
        allowErrorEvent = other.allowErrorEvent;
        if (Event.counter != 0) {
            AbstractAction.actionCounter = i + 1;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public ActionContext[] getContexts() {
        return contexts;
    }

    public void setContexts(ActionContext[] contexts) {
        this.contexts = contexts;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    /**
     * The expression must yield a Boolean. A null or differently typed result raises an exception
     * that the catch below logs, and no action runs.
     */
    public void process(Event event) {
        try {
            Context context = CONTEXT_FACTORY.buildContext(event);
            Boolean processTrigger = (Boolean) expression.compute(context);
            if (processTrigger.equals(Boolean.TRUE)) {
                execute(createActions(context, event));
            }
        } catch (Throwable e) {
            Logger.getAnonymousLogger().log(Level.WARNING, logMessage, e);
        }
    }

    /**
     * A null source gives an empty array rather than null.
     */
    private ActionContext[] cloneContexts(ActionContext[] other) {
        int i = AbstractAction.actionCounter;
        int j = i;
        ActionContext[] clones = new ActionContext[other != null ? other.length : 0];
        i = 0;
        while (true) {
            if (i >= clones.length) break;
            clones[i] = new ActionContext(other[i]);

            i++;
            if (j != 0) break;
        }
        return clones;
    }

    /**
     * Fills actions[i] from contexts[i] by firing ActionWorkflowEvent in the domain's enclosed
     * context with that ActionContext and the event Context. domain must be set, or this throws
     * and process logs the failure.
     */
    private AbstractAction[] createActions(Context context, Event event) throws Exception {
        int i = AbstractAction.actionCounter;
        int j = i;
        AbstractAction[] actions = new AbstractAction[contexts.length];
        i = 0;
        while (true) {
            if (i >= contexts.length) break;

            AbstractAction action = new ActionWorkflowEvent(domain.getEnclosedContext(), domain, contexts[i], context).fire().getAction();
            setupAction(action, event);
            actions[i] = action;

            i++;
            if (j != 0) break;
        }
        return actions;
    }

    /**
     * Actions started by a LogUpdatedEvent get logAction false, so their onDone fires no
     * ActionExecutedEvent.
     */
    private void setupAction(AbstractAction action, Event event) {
        if (event instanceof LogUpdatedEvent) {
            action.setLogAction(false);
        }
    }

    /**
     * The daemon Timer is created for each call, so a pending cancel task cannot keep the JVM
     * alive. The finally block stops it even when an action throws.
     */
    private void execute(AbstractAction[] actions) {
        int i = AbstractAction.actionCounter;
        int j = i;
        Timer timer = new Timer(true);
        try {
            i = 0;
            while (true) {
                if (i >= actions.length) break;
                AbstractAction action = actions[i];

                ActionCancelTask cancelTask = new ActionCancelTask(action);
                // The cancel task is scheduled before run and cancelled right after, so it fires
                // only when run takes longer than DEFAULT_TIMEOUT.
                timer.schedule(cancelTask, DEFAULT_TIMEOUT);
                action.run();
                cancelTask.cancel();

                // A canceled action counts as failed, and later actions in the array are not run.
                if (hasError(action)) {
                    fireErrorEvent(action);

                   break;
                }

                i++;
                if (j != 0) break;
            }
        } finally {
            timer.cancel();
        }
    }

    private boolean hasError(AbstractAction action) {
        return action.isCanceled() || action.getError() != null;
    }

    /**
     * TriggerErrorHandler clears this flag for its triggers, so their failures do not raise
     * another TriggerErrorEvent.
     */
    private void fireErrorEvent(AbstractAction action) {
        if (allowErrorEvent) {
            new TriggerErrorEvent(domain, this, action).fire();
        }
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 91;
        }
        return chars;
    }

    /**
     * Builds logMessage by XORing each char with one of five values chosen by its index modulo 5,
     * then interning the result.
     */
    private static String decryptString(char[] chars) {
        int d = chars.length;
        for (int i = 0; d > i; i++) {
            char cr1 = chars[i];
            char a;
            switch (i % 5) {
                case 0:
                    a = 53;
                    break;
                case 1:
                    a = 89;
                    break;
                case 2:
                    a = 21;
                    break;
                case 3:
                    a = 35;
                    break;
                default:
                    a = 91;
                    break;
            }
            chars[i] = (char) (cr1 ^ a);
        }
        return new String(chars).intern();
    }
}
