/*
 * Stores one group for a named domain on the server. The constructor rejects a null name or group,
 * and execute sends both in a single request through the inherited requestOk.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.messages.StoreGroupMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Stores a group of a domain on the server.
 */
public class StoreGroupOperation extends ManagementOperation {

    private final String domainName;
    private final Group group;

    public StoreGroupOperation(EventContext eventContext, String domainName, Group group) {
        super(eventContext);
        Assert.notNull(domainName);
        Assert.notNull(group);
        this.domainName = domainName;
        this.group = group;
    }

    @Override
    protected void execute() throws Exception {
        requestOk(StoreGroupMsg.createOutgoing(getSession(), domainName, group));
    }

}
