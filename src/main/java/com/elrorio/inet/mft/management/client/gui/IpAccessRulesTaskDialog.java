package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagementOperation;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * Stores a domain's IP access rules on the server, showing its progress, and waits for the
 * server's answer.
 */
final class IpAccessRulesTaskDialog extends ServiceLongTask {

    // resource key of the task's title: hidden like those of the sibling tasks
    private static final String titleKey = "";

    public IpAccessRulesTaskDialog(EventContext context, String domainName, IPAccessRule[] rules) {
        // The task title comes from the resources, and the operation carries the domain name and
        // rules.
        super(context, new StringResource(context, titleKey).toString(), new StoreOperation(context, domainName, rules));
    }

    public void runAndWait() throws Throwable {
        // start runs first, and assertSuccess then throws the operation's failure, so a rejected
        // store reaches the caller.
        start();
        assertSuccess();
    }

    /** Sends the rules to the server. */
    private static final class StoreOperation extends ManagementOperation {
        private final String domainName;
        private final IPAccessRule[] rules;

        StoreOperation(EventContext context, String domainName, IPAccessRule[] rules) {
            super(context);
            // Null domain names or rules fail here, before any message is built.
            Assert.notNull(domainName);
            this.domainName = domainName;
            Assert.notNull(rules);
            this.rules = rules;
        }

        @Override
        protected void execute() throws Exception {
            // Sends the domain's whole rule list in one message.
            requestOk(SetAccessRulesMsg.createOutgoing(getSession(), domainName, rules));
        }
    }
}
