/*
 * Drives a domain's resource service only through request events fired on the domain. The service
 * is seeded from a supplier of descriptors, then find, pool, add and delete requests are fired.
 * Updated and deleted events are collected as the notifications of each change.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A domain's resource service keeps the remote servers that virtual folders and triggers reach. */
class ResourceServiceTest {

    @Test
    void resourcesAreFoundAddedAndRemovedInTheirDomain() throws Exception {
        Domain domain = new Domain(new CommonEventContext(), "d", "resources");
        SftpResourceDescriptor backup = new SftpResourceDescriptor("backup", "127.0.0.1", 22, "u", "p", false, 1000L, null, null, null);
        // The service is not kept in a variable: the requests below still reach it, so building it
        // is enough to tie it to the domain.
        new ResourceService(domain, () -> new ResourceDescriptor[] {backup});
        List<String> changes = new ArrayList<>();
        // The list records "+name" for an update and "-name" for a delete, in the order the events
        // fire.
        domain.bind(FtpReverseProxyUpdatedEvent.class, (ReverseProxyUpdatedEvent.Handler) e -> changes.add("+" + e.getReverseProxyName()));
        domain.bind(SftpReverseProxyDeletedEvent.class, (ReverseProxyDeletedEvent.Handler) e -> changes.add("-" + e.getReverseProxyName()));

        assertSame(backup, new FindResourceRequest(domain, "backup").fire().getResourceDescriptor());
        assertNotNull(new GetResourcePoolRequest(domain).fire().getPool());

        FtpResourceDescriptor mirror = new FtpResourceDescriptor("mirror", "127.0.0.1", 21, "plain", "u", "p", true, false, 1000L, null, null, null);
        // Adding the FTP mirror fires the update event and deleting the SFTP backup fires the
        // delete event, which gives the expected list ["+mirror", "-backup"].
        new AddResourceRequest(domain, mirror).fire();
        new DeleteResourceRequest(domain, "backup").fire();

        assertNull(new FindResourceRequest(domain, "backup").fire().getResourceDescriptor());
        assertSame(mirror, new FindResourceRequest(domain, "mirror").fire().getResourceDescriptor());
        // A second domain built without the shared context finds nothing under "mirror", so
        // lookups only see resources held by their own domain.
        assertNull(new FindResourceRequest(new Domain("e", "another"), "mirror").fire().getResourceDescriptor());
        assertEquals(List.of("+mirror", "-backup"), changes);
        domain.destroy();
    }
}
