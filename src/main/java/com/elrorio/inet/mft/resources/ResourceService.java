/*
 * Keeps a domain's resource descriptors in a map keyed by name, and answers the domain's find,
 * add, delete, list and pool requests from that map. The constructor fills the map from an
 * Importer, starts a quota-limited pool on the domain's enclosed context, and only then binds the
 * service as handler for those requests. Adding or deleting a descriptor fires the matching FTP,
 * SFTP or WebDAV reverse-proxy event. A DomainDestroyedEvent for this domain stops the pool.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainListener;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ResourceService extends AbstractDomainService implements DomainListener,
        FindResourceRequest.Handler, AddResourceRequest.Handler, DeleteResourceRequest.Handler, GetResourcePoolRequest.Handler,
        GetResourcesRequest.Handler {

    /** Hands the service the resources that it starts with. */
    public interface Importer {
        /**
         * The constructor keys each returned descriptor by getName, so when two share a name the
         * later one in the array replaces the earlier.
         */
        ResourceDescriptor[] getDescriptors();
    }

    /** Receives the service's resources. */
    public interface Exporter {
        /**
         * Receives a new array of the map's values, in the HashMap's unspecified iteration order.
         */
        void setDescriptors(ResourceDescriptor[] descriptors);
    }


    /**
     * Passed as the quota of the QuotedResourcePool built in the constructor.
     */
    private static final int RESOURCE_QUOTA = 10;
    private static final int PURGE_TIMEOUT = 60000;
    /**
     * Two decoded text constants: the second is logged with the domain at startup, and the first
     * is what toString returns.
     */
    private static final String[] mux = {decode(decodeChars("")),
            decode(decodeChars(""))};
    /**
     * A raw HashMap with no locking of its own; the find, add, delete and pool handlers and
     * getDescriptors hold the service lock while they use it.
     */
    private final Map resources;
    /**
     * One pool instance, handed out through GetResourcePoolRequest; it is started in the
     * constructor and stopped by this domain's DomainDestroyedEvent.
     */
    private final QuotedResourcePool pool;

    public ResourceService(Domain domain, ResourceService.Importer importer) {
        super(domain);
        this.resources = new HashMap();
        // The pool is built on the enclosed context, which is also where bindEvents registers for
        // DomainDestroyedEvent.
        this.pool = new QuotedResourcePool(this.domain.getEnclosedContext(), RESOURCE_QUOTA, 60000L);

        int count = ReverseProxyUpdatedEvent.changeCount;
        ResourceDescriptor[] descriptors = importer.getDescriptors();
        int i = 0;
        while (i < descriptors.length) {
            ResourceDescriptor descriptor = descriptors[i];
            // Duplicate names overwrite: with two imported descriptors named A, only the second
            // stays in the map.
            resources.put(descriptor.getName(), descriptor);
            i++;
            if (count != 0) {
                break;
            }
        }

        pool.start();
        logger.log(Level.INFO, mux[1] + this.domain);
        bindEvents();
        if (Event.state != 0) {
            count++;
            ReverseProxyUpdatedEvent.changeCount = count;
        }
    }

    /**
     * The exporter gets a snapshot array taken under the service lock, so later adds or deletes do
     * not change the array.
     */
    public void export(ResourceService.Exporter exporter) {
        exporter.setDescriptors(getDescriptors());
    }

    /**
     * The reference check ignores events for any other domain object. It only stops the pool and
     * leaves the map and the bindings as they are.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        if (domain == event.getDomain()) {
            pool.stop();
        }
    }

    /**
     * An unknown name leaves the request untouched: no descriptor is set and the request is not
     * marked handled.
     */
    public synchronized void handle(FindResourceRequest request) {
        String name = request.getResourceName();
        ResourceDescriptor descriptor = (ResourceDescriptor) resources.get(name);
        if (descriptor != null) {
            request.setResourceDescriptor(descriptor);
        }
    }

    /**
     * Any descriptor with the same name is replaced. The request is marked handled, and the update
     * event fires while the service lock is still held.
     */
    public synchronized void handle(AddResourceRequest request) {
        ResourceDescriptor descriptor = request.getResourceDescriptor();
        resources.put(descriptor.getName(), descriptor);
        request.setHandled();
        fireResourceUpdatedEvent(descriptor);
    }

    /**
     * The request is marked handled even when no descriptor had that name, but the delete event
     * fires only when a descriptor was actually removed.
     */
    public synchronized void handle(DeleteResourceRequest request) {
        ResourceDescriptor descriptor = (ResourceDescriptor) resources.remove(request.getResourceName());
        request.setHandled();
        if (descriptor != null) {
            fireResourceDeletedEvent(descriptor);
        }
    }

    /**
     * Every caller receives the same shared pool instance.
     */
    public synchronized void handle(GetResourcePoolRequest request) {
        request.setPool(pool);
    }

    /**
     * Builds a new array on each call, sized to the collection so that toArray fills it in place.
     */
    public void handle(GetResourcesRequest request) {
        Collection collection = resources.values();
        request.setDescriptors((ResourceDescriptor[]) collection.toArray(new ResourceDescriptor[collection.size()]));
    }

    @Override
    public String toString() {
        return mux[0];
    }

    /**
     * Registers each request type on the domain after the superclass bindings, and
     * DomainDestroyedEvent on the enclosed context only when that context is not null.
     */
    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(FindResourceRequest.class, this);
        domain.bind(AddResourceRequest.class, this);
        domain.bind(DeleteResourceRequest.class, this);
        domain.bind(GetResourcePoolRequest.class, this);
        domain.bind(GetResourcesRequest.class, this);

        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Reverses bindEvents: this class's bindings are removed first and the superclass's last.
     */
    @Override
    protected synchronized void unbindEvents() {
        domain.unbind(FindResourceRequest.class, this);
        domain.unbind(AddResourceRequest.class, this);
        domain.unbind(DeleteResourceRequest.class, this);
        domain.unbind(GetResourcePoolRequest.class, this);
        domain.unbind(GetResourcesRequest.class, this);
        EventContext enclosedContext = domain.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    /**
     * Called only by export. It returns the map values in HashMap order.
     */
    private synchronized ResourceDescriptor[] getDescriptors() {
        Collection collection = resources.values();
        return (ResourceDescriptor[]) collection.toArray(new ResourceDescriptor[collection.size()]);
    }

    /**
     * Chooses the event subclass from the descriptor's runtime type; a descriptor of none of the
     * three types fires nothing.
     */
    private void fireResourceUpdatedEvent(ResourceDescriptor descriptor) {
        int count = ReverseProxyUpdatedEvent.changeCount;
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyUpdatedEvent(domain, (FtpResourceDescriptor) descriptor).fire();
            if (count == 0) {
                return;
            }
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyUpdatedEvent(domain, (SftpResourceDescriptor) descriptor).fire();
            if (count == 0) {
                return;
            }
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyUpdatedEvent(domain, (WebDavResourceDescriptor) descriptor).fire();
        }
    }

    /**
     * Mirrors fireResourceUpdatedEvent, firing each type's delete event instead of its update
     * event.
     */
    private void fireResourceDeletedEvent(ResourceDescriptor descriptor) {
        int count = ReverseProxyUpdatedEvent.changeCount;
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyDeletedEvent(domain, (FtpResourceDescriptor) descriptor).fire();
            if (count == 0) {
                return;
            }
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyDeletedEvent(domain, (SftpResourceDescriptor) descriptor).fire();
            if (count == 0) {
                return;
            }
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyDeletedEvent(domain, (WebDavResourceDescriptor) descriptor).fire();
        }
    }

    /**
     * Before decode applies its key, a one-character input is XORed once more with a fixed value;
     * input of any other length comes back as its unchanged char array.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\003';
        }
        return chars;
    }

    // XOR-decodes a string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            buffer[i] ^= switch (i % 5) {
                case 0 -> 12;
                case 1 -> 92;
                case 2 -> 113;
                case 3 -> 113;
                default -> 3;
            };
        }
        return new String(buffer).intern();
    }
}
