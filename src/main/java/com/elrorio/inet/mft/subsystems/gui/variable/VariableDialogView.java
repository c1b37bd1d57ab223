/*
 * Contract between a view that offers choices and its callback: show presents the choices, the
 * callback reports through setValue and hide, and getValue returns what was stored.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

/**
 * <p/>
 * protocol for {@link VariableRegistry}
 *
 */
public interface VariableDialogView {

    void show(VariablePromptCallback promptCallback, String... choices);

    void hide();

    String getValue();

    void setValue(String value);
}
