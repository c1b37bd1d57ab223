/*
 * Pairs an action class with a mutable map from parameter names to string values. Building from an
 * action seeds the keys from that class's public setters that pass MethodParameterCountFilter. The
 * copy constructor takes the class and a map produced by CollectionTools.copy.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;

import java.util.Collection;
import java.util.Map;

/**
 * Represents action business-properties using name-value pairs
 */
public class ActionContext {

    private Class actionClass;

    private Map<String, String> parametersMap;

    private static final int SET_PREFIX_LENGTH = 3;

    /**
     * actionClass stays null until setActionClass is called, and toString needs it set.
     */
    public ActionContext() {
        actionClass = null;
        parametersMap = CollectionTools.newMap();
    }

    /**
     * The keys come from ActionContextPropertyInitializer, which reaches the private map through
     * parametersMapOf.
     */
    public ActionContext(AbstractAction action) {
        actionClass = action.getClass();
        parametersMap = CollectionTools.newMap();
        createParametersKeys(action);
    }

    public ActionContext(ActionContext other) {
        actionClass = other.actionClass;
        parametersMap = CollectionTools.copy(other.parametersMap);
    }

    public Class getActionClass() {
        return actionClass;
    }

    public void setActionClass(Class actionClass) {
        Assert.notNull(actionClass);
        this.actionClass = actionClass;
    }

    public Map<String, String> getParametersMap() {
        return parametersMap;
    }

    /**
     * Replaces the contents in place, so a map obtained earlier from getParametersMap stays live.
     * Passing this context's own map clears it first and leaves it empty.
     */
    public void setParametersMap(Map<String, String> parametersMap) {
        this.parametersMap.clear();
        this.parametersMap.putAll(parametersMap);
    }

    public void setParameter(String name, String value) {
        parametersMap.put(name, value);
    }

    public String getParameter(String name) {
        return parametersMap.get(name);
    }

    /**
     * A snapshot of the current names; later map changes do not alter the returned array.
     */
    public String[] getParameters() {
        Collection<String> keys = parametersMap.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    @Override
    public String toString() {
        return actionClass.getName();
    }

    private void createParametersKeys(AbstractAction action) {
        Algorithms.forEach(MethodFinder.findSetters(action.getClass(), new IsPublicMethod().and(new MethodParameterCountFilter())),
                new ActionContextPropertyInitializer(this));
    }

    // gives the property initializer access to the private parameters map
    static Map parametersMapOf(ActionContext context) {
        return context.parametersMap;
    }
}
