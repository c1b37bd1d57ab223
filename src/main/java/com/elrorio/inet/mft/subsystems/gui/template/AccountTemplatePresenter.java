/*
 * Presenter that runs the template dialog and implements the controller callbacks. createTemplate
 * and editTemplate clear the view, optionally fill it from a template, and block in view.show.
 * They then read the modified flag, which confirm sets to false and cancel sets to true before
 * hiding the view. A true flag becomes CancelledException2; otherwise the view's account template
 * is returned. The other callbacks hand events back to the view, and requestVariable feeds
 * resolved variable text into it.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableProvider;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableRegistry;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableResolver;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class AccountTemplatePresenter implements AccountTemplateProvider, AccountTemplateController {

    private final AccountTemplateView view;
    private final VariableResolver variables;

    public AccountTemplatePresenter(AccountTemplateView accountTemplateView) {
        Assert.notNull(accountTemplateView);
        this.view = accountTemplateView;
        // Resolver used by requestVariable, backed by a new registry per presenter.
        this.variables = new VariableProvider(new VariableRegistry());
    }

    /**
     * Relies on view.show blocking until the dialog is hidden; the fields are reset first, so
     * values from a previous use do not carry over.
     */
    public AccountTemplate createTemplate() throws CancelledException2 {
        resetFields();
        view.show(this);
        // True here means cancel ran last.
        if (view.isModified()) {
            throw new CancelledException2();
        } else {
            return view.getAccountTemplate();
        }
    }

    public AccountTemplate editTemplate(AccountTemplate accountTemplate) throws CancelledException2 {
        boolean f = AccountTemplateDialog.flag;
        resetFields();
        // Population runs after the reset, so any field the template does not supply stays blank.
        populateFields(accountTemplate);
        view.show(this);
        if(view.isModified()) {
            throw new CancelledException2();
        } else {
            AccountTemplate template = view.getAccountTemplate();
            if(Event.counter != 0) AccountTemplateDialog.flag = !f;
            return template;
        }
    }

    /**
     * False marks the dialog as accepted; it must be set before hide, which releases the blocked
     * show.
     */
    public void confirm(AccountTemplateView view) {
        view.setModified(false);
        view.hide();
    }

    public void cancel(AccountTemplateView view) {
        view.setModified(true);
        view.hide();
    }

    /**
     * Resolves a system variable, wraps it and inserts it at the view's remembered field; any
     * exception is discarded, so a failure leaves the fields as they were.
     */
    public void requestVariable(AccountTemplateView view) {
        try {
            view.insertVariable(ReplacerFactory.wrap(variables.resolve(ReplacerFactory.sysLabels)));
        } catch(Exception ignored) {}
    }

    public void enableType(AccountTemplateView view, boolean selected){
        view.setTypeEnabled(selected);
    }

    public void selectGroup(AccountTemplateView view, int index) {
        view.selectGroup(index);
    }

    /**
     * The type combo is disabled, and its selection is not reset.
     */
    private void resetFields() {
        view.setName("");
        view.setOwner("");
        view.setEnabled(false);
        view.setTypeEnabled(false);
        view.setGroups(new String[0]);
        view.setHome("");
        view.setQuota("");
        view.setLimit("");
    }

    /**
     * Maps the template onto the view: username to owner, owner to type, bound keys to groups,
     * e-mail address to home, and the phone's code and number to quota and limit.
     */
    private void populateFields(AccountTemplate accountTemplate) {
        view.setName(accountTemplate.getName());
        view.setOwner(accountTemplate.getUsername());
        view.setType(accountTemplate.getOwner());
        view.setGroups(accountTemplate.getBindedKeys());
        view.setHome(accountTemplate.getEmailAddress());
        // Without a phone, the quota and limit fields keep the empty values set by resetFields.
        if (accountTemplate.getPhone() != null) {
            view.setQuota(accountTemplate.getPhone().getCode());
            view.setLimit(accountTemplate.getPhone().getNumber());
        }
    }
}
