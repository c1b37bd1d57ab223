/*
 * Builds, describes and guards the per-IP connection limiter service of a domain. A set request
 * with a MaxIPConnectionsServiceDescriptor is checked for PerIpConnectionLimiter access. If
 * allowed, it gets a limiter built from the event's domain and the descriptor's value. A get
 * request turns an existing limiter back into a descriptor holding its per-IP maximum. The class
 * also joins access denial and class registration, through ServiceClassesEvent added in bindEvents
 * on top of the superclass bindings.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PerIpConnectionLimiter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxIPConnectionsService extends AbstractServiceHandler implements ServiceClassesHandler {

    private static final String warningText = decodeString(toXorChars(""));

    public MaxIPConnectionsService(EventContext context, String fileName, DataFileFactory dff) {
        super(context, fileName, dff);
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 event) {
        ServiceDescriptor entry = event.getDescriptor();
        
        // Other descriptor types are ignored; the exact class is compared, so subclasses do not
        // match.
        if (!isSupported(entry)) {
            return;
        }

        try {
            checkAccess(event, PerIpConnectionLimiter.class);
            MaxIPConnectionsServiceDescriptor descriptor = (MaxIPConnectionsServiceDescriptor)entry;
            PerIpConnectionLimiter service = new PerIpConnectionLimiter(event.getDomain(), descriptor.getValue());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable t) {
            logger.log(Level.WARNING, warningText, t);
            event.setFailure(new ManagementException(t));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 event) {
        Startable service = event.getTarget();
        
        // Exact class match again, so other services and subclasses of the limiter are ignored.
        if (!supportsService(service)) {
            return;
        }

        PerIpConnectionLimiter limit = (PerIpConnectionLimiter)service;
        int maxConnections = limit.getMaxConnectionsPerIp();
        // The round trip is symmetric: a limiter allowing 5 per IP yields a descriptor whose
        // value, when set, builds a limiter with 5 again.
        ServiceDescriptor entry = new MaxIPConnectionsServiceDescriptor(maxConnections);
        event.setDescriptor(entry);
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest event) {
        enforceDenial(event, MaxIPConnectionsServiceDescriptor.class, PerIpConnectionLimiter.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event) {
        event.addClass(PerIpConnectionLimiter.class);
    }
    
    @Override
    protected void bindEvents() {
        // Keeps the superclass bindings and adds ServiceClassesEvent so onRegisterType gets
        // called.
        super.bindEvents();
        context.bind(ServiceClassesEvent.class, this);
    }
    
    @Override
    protected boolean isSupported(ServiceDescriptor entry) {
        return MaxIPConnectionsServiceDescriptor.class.equals(entry.getClass());
    }
    
    private boolean supportsService(Startable startable) {
        return PerIpConnectionLimiter.class.equals(startable.getClass());
    }
    /**
     * Flips a one-character input with a fixed XOR constant; other inputs pass through unchanged.
     */
    private static char[] toXorChars(String input){
        char[] ret = input.toCharArray();
        if(ret.length == 1)
            ret[0] ^= 113;
        return ret;
    }
    /**
     * XORs each character with a five-entry key cycled by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] input){
        final int[] keys = {0x51,0x41,0x55,0xd,0x71};
        int i = input.length;
        int j=0;
        for( ; i>j; j++){
            input[j] = (char)(input[j] ^ keys[j%5]);
        }
        return (new String(input)).intern();
    }

}
