/*
 * Contract between the presenter and the dialog. It has a blocking show and hide pair, getter and
 * setter pairs for each form field, a modified flag that carries the dialog's outcome, an error
 * display and variable insertion at the focused field.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

public interface AccountTemplateView {
    void show(AccountTemplateController controller);
    void hide();
    AccountTemplate getAccountTemplate();
    void setAccountTemplate(AccountTemplate accountTemplate);
    String getName();
    void setName(String name);
    String getOwner();
    void setOwner(String owner);
    boolean isEnabled();
    void setEnabled(boolean enabled);
    String getType();
    void setType(String type);
    void setTypeEnabled(boolean enabled);
    void setCheckBoxEnabled(boolean enabled);
    String[] getGroups();
    void setGroups(String[] groups);
    void selectGroup(int index);
    String getHome();
    void setHome(String home);
    String getQuota();
    void setQuota(String quota);
    String getLimit();
    void setLimit(String limit);
    /**
     * Read by the presenter after show returns; true means the user cancelled.
     */
    boolean isModified();

    void setModified(boolean modified);

    void showError();
    void insertVariable(String variable);
}
