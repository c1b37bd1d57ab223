package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gives an action's parameter its value: the parameter's text in the trigger, each
 * <code>%name%</code> in it replaced by the value of the variable of that name that the firing
 * event holds, read as the type of the action's setter. Each resolver of a type answers the
 * parameters of its type. A name that is no variable of the event stays as written.
 */
public abstract class ActionParameterHandler implements ActionHandler {

    /**
     * \w matches only letters, digits and underscore. So "%file name%" is not a variable and stays
     * as written.
     */
    private static final Pattern VARIABLE = Pattern.compile("%(\\w+)%");

    protected ActionParameterHandler(EventContext context) {
        Assert.notNull(context);
        context.bind(WorkflowResultEvent.class, this);
    }

    public void execute(WorkflowResultEvent e) {
        if (supportsType(e.getEventClass())) {
            // The trigger's text is substituted first, then converted. A conversion failure, such
            // as a number that does not parse, propagates to the caller.
            e.setResult(convert(substitute(e.getName(), e.getWorkflowContext())));
        }
    }

    protected abstract boolean supportsType(Class type);

    protected abstract Object convert(String text);

    static String substitute(String text, Context context) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Variable variable = context.getVariable(matcher.group(1));
            // An unknown name keeps "%name%", percent signs included. A null variable value
            // becomes "null". For example, "%user%.log" with user "bob" gives "bob.log".
            String value = variable == null ? matcher.group() : String.valueOf(variable.getValue());
            // Quoting keeps "$" and "\" in a value literal instead of being read as group
            // references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
