/*
 * Builds and configures workflow actions on request. The constructor registers this handler for
 * ActionWorkflowEvent on the given event context. For each request it creates an instance of the
 * requested action class and sets each named parameter through a public one-argument method whose
 * name is a fixed prefix plus the parameter name. Each value is resolved by dispatching a
 * WorkflowResultEvent. It then assigns the event's target as the action's domain and hands the
 * action back through the event. Any failure is logged as a warning, and setAction is then not
 * called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodNameEquals;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActionRequestHandler implements ActionRequestListener {

    private final EventContext eventContext;
    private final Logger logger;
    /**
     * Strings used by index: 0 is the warning log message, 1 the message for a setter of wrong
     * arity, 2 the prefix of setter names, and 3 the logger name.
     */
    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[]{
                decodeString(toCharArray(""))
                , decodeString(toCharArray(""))
                , decodeString(toCharArray(""))
                , decodeString(toCharArray(""))
        };
    }


    public ActionRequestHandler(EventContext eventContext) {
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        logger = Logger.getLogger(encodedStrings[3]);

        // Both fields are assigned before this binding, so a request that arrives at once finds
        // them set.
        eventContext.bind(ActionWorkflowEvent.class, this);
    }

    public void onActionRequest(ActionWorkflowEvent event) {
        int actionCounterValue = AbstractAction.actionCounter;
        ActionContext actionContext = event.getActionContext();
        Class actionClass = actionContext.getActionClass();

        try {
            // newInstance needs an accessible no-argument constructor, and the class must extend
            // AbstractAction; otherwise the cast fails and the request is only logged.
            AbstractAction action = (AbstractAction) actionClass.newInstance();
            String[] params = actionContext.getParameters();

            for (String param : params) {

                Method paramSetter = MethodFinder.find(actionClass,
                        new IsPublicMethod().and(new MethodNameEquals(encodedStrings[2] + param)));
                // The setter's single parameter type tells the value resolution below what type it
                // has to produce.
                Class[] methodParamTypes = paramSetter.getParameterTypes();

                if (methodParamTypes.length != 1)
                    throw new Exception(encodedStrings[1]);

                // The event carries the wanted type, the raw parameter value and the workflow
                // context; dispatching it on the same event context yields the converted value
                // that is passed to the setter.
                WorkflowResultEvent resultEvent = new WorkflowResultEvent(eventContext,
                        methodParamTypes[0], actionContext.getParameter(param), event.getWorkflowContext());

                Object value = resultEvent.dispatch().getResult();

                paramSetter.invoke(action, value);

                if (actionCounterValue != 0) {
                    break;
                }
            }

            // Setters run before this line, so this method has not yet assigned the domain while
            // they execute.
            action.setDomain(event.getTarget());

            event.setAction(action);
        } catch (Exception e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }
    }


    /**
     * Flips the lowest bit of a one-character string before decoding; empty and longer strings
     * pass through unchanged.
     */
    private static char[] toCharArray(final String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo five, then interns the
     * result so equal strings share one instance.
     */
    private static String decodeString(final char[] source) {
        final char[] chars = source;
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
