package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

/**
 * Interface to prompt the user to create or edit an account template.
 */
public interface AccountTemplateProvider {
    AccountTemplate createTemplate() throws CancelledException2;
    AccountTemplate editTemplate(AccountTemplate accountTemplate) throws CancelledException2;
}
