/*
 * Reads one domain's groups with a GetGroupsMsg over the operation's session and keeps the array
 * from the GroupsMsg reply. request throws on an ErrorMsg, and the type check here throws on any
 * other unexpected reply, so groups is assigned only from a GroupsMsg.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.messages.GetGroupsMsg;
import com.elrorio.inet.mft.management.messages.GroupsMsg;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Reads the groups of a domain.
 */
public class GroupsWorker extends ManagementOperation {

    private final String domainName;
    /**
     * Null until a run succeeds; an earlier result survives a later run that fails.
     */
    private Group[] groups;

    public GroupsWorker(EventContext eventContext, String domainName) {
        super(eventContext);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetGroupsMsg.createOutgoing(getSession(), domainName));
        if (!(reply instanceof GroupsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        groups = ((GroupsMsg) reply).getGroups();
    }

    public Group[] getGroups() {
        return groups;
    }

}
