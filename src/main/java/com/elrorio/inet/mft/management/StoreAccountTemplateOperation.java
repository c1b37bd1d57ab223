/*
 * Stores one account template for a named domain on the server. The constructor rejects a null
 * name or template, and execute sends both in one request through the inherited requestOk over the
 * operation's session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores an account template of a domain on the server.
 */
public class StoreAccountTemplateOperation extends ManagementOperation {

    private final String domainName;
    private final AccountTemplate template;

    public StoreAccountTemplateOperation(EventContext eventContext, String domainName, AccountTemplate template) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(template);
        this.domainName = domainName;
        this.template = template;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StoreAccountTemplateMsg.createOutgoing(getSession(), domainName, template));
    }

}
