/*
 * Defines the callbacks a view invokes on user actions, with each call passing the view back to
 * the controller.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

public interface AccountTemplateController {
    void confirm(AccountTemplateView view);
    void cancel(AccountTemplateView view);
    void requestVariable(AccountTemplateView view);
    void enableType(AccountTemplateView view, boolean selected);
    void selectGroup(AccountTemplateView view, int index);
}
