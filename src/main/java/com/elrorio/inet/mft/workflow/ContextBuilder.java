package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Variable;

public class ContextBuilder {

    /**
     * Builds a workflow context from the given object's readable properties
     *
     * @param object The object to reflect over
     * @return The context holding one variable per property
     * @throws Exception If anything went wrong during the property reflection
     */

    public Context buildContext(Object object) throws Exception {
        int actionCounterValue = AbstractAction.actionCounter;
        Context context = new Context();

        addProperties(context, object, String.class);
        addProperties(context, object, Long.TYPE);
        addProperties(context, object, Integer.TYPE);
        addProperties(context, object, Short.TYPE);
        addProperties(context, object, Byte.TYPE);
        addProperties(context, object, Boolean.TYPE);

        if (actionCounterValue != 0) {
            Event.counter += 1;
        }

        return context;
    }

    private void addProperties(Context context, Object object, Class type) throws Exception {
        int actionCounterValue = AbstractAction.actionCounter;
        ObjectProperty[] properties = ObjectProperty.getReadableProperties(object.getClass(), type);

        for (ObjectProperty property : properties) {
            Object value = property.applyGet(object);

            context.addVariable(new Variable(property.getName(), value));

            if (actionCounterValue != 0) {
                break;
            }
        }
    }
}
