/*
 * Requests the server's domain descriptors with a GetDomainsMsg that carries only the session, and
 * stores the array from the DomainsMsg reply. Error replies throw in request, and other reply
 * types throw here.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.util.event.EventContext;

/**
 * Reads the descriptors of the server's domains.
 */
public class DomainListTask extends ManagementOperation {

    /**
     * Null until a run succeeds; DomainsTask returns this array as its result through getResult.
     */
    private DomainDescriptor[] domainDescriptors;

    public DomainListTask(EventContext eventContext) {
        super(eventContext);
    }

    @Override
    protected void execute() throws Exception {
        ManagerMsg reply = request(GetDomainsMsg.createOutgoing(getSession()));
        if (!(reply instanceof DomainsMsg)) {
            throw new ManagerException(String.valueOf(reply));
        }
        domainDescriptors = ((DomainsMsg) reply).getDescriptors();
    }

    public DomainDescriptor[] getDomainDescriptors() {
        return domainDescriptors;
    }

}
