package com.elrorio.inet.mft.subsystems.gui.variable;

/**
 * <p/>
 * interface which declares contract for {@link VariableRegistry} to callback
 *
 */
public interface VariablePromptCallback {

    void onValueChosen(VariableDialogView view, String value);

    void onCancel(VariableDialogView view);
}
