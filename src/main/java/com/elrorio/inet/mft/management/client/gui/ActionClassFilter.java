package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.ClassFilter;

import java.lang.reflect.Modifier;

/**
 * Takes the workflow actions of an extension jar: the classes that can be made into an action.
 */
final class ActionClassFilter implements ClassFilter {

    public boolean accept(Class type) {
        // Interfaces carry the abstract modifier too, so they are rejected just as abstract
        // classes are.
        return AbstractAction.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers());
    }
}
