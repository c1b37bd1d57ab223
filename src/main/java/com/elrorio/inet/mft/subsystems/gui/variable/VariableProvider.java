/*
 * Resolves a variable by showing the view with itself as the callback, then reading back the value
 * that its callbacks stored. When show blocks until hide is called, as it does with the modal
 * VariableRegistry, a null value at that point is thrown as VariableCancelledException.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;

/**
 * <p/>
 * responsible for managing variable replacements
 *
 */
public class VariableProvider implements VariableResolver, VariablePromptCallback {

    private final VariableDialogView dialog;

    public VariableProvider(VariableDialogView dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    public String resolve(String... values) throws VariableCancelledException {
        dialog.show(this, values);
        if (dialog.getValue() == null) {
            throw new VariableCancelledException();
        }
        return dialog.getValue();
    }

    /**
     * A null value, which VariableRegistry sends when nothing is selected, is stored like any
     * other value and so also ends in cancellation in resolve.
     */
    public void onValueChosen(VariableDialogView view, String value) {
        view.setValue(value);
        view.hide();
    }

    public void onCancel(VariableDialogView view) {
        view.setValue(null);
        view.hide();
    }
}
