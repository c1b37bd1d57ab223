/*
 * Asks the server for one domain's IP access rules and keeps them for the caller. The inherited
 * request sends a GetAccessRulesMsg over the operation's session and already throws on an error
 * reply. Any reply other than an AccessRulesMsg is rejected here, so rules is set only from a
 * reply of that type.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the IP access rules of a domain.
 */
public class AccessRulesQuery extends ManagementOperation {

    private final String domainName;
    /**
     * Null until a run succeeds; a later run that throws leaves the earlier rules in place.
     */
    private IPAccessRule[] rules;

    public AccessRulesQuery(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetAccessRulesMsg.createOutgoing(getSession(), domainName));
        if (!(reply instanceof AccessRulesMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        rules = ((AccessRulesMsg) reply).getRules();
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

}
