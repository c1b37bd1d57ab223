/*
 * Contract for creating a ValueComponent editor from two class arguments.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface EditorFactory {

    public abstract ValueComponent createEditor(Class cls, Class otherClass);
}
