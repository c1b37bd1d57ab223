package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.vfs.AccountTemplate;

/**
 * This interface is implemented by objects which are capable providing account templates
 */
public interface TemplateSource {

    AccountTemplate [] getTemplates();
}
