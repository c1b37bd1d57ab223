package com.elrorio.inet.mft.subsystems.gui.variable;

/**
 * <p/>
 * receiver which inserts the text of a chosen variable
 */
public interface VariableEditor {
    void insert(String s);
}
