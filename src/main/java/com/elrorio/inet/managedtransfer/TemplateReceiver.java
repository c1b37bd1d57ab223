package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.AccountTemplate;

/**
 * This interface is implemented by objects which require account templates
 */
public interface TemplateReceiver {

    void setTemplates(AccountTemplate [] templates);
}
