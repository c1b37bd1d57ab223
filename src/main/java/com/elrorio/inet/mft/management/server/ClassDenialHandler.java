/*
 * Vetoes service access requests that involve datastore service types. The constructor rejects a
 * null context and binds to ServiceAccessRequest. For each request a dispatched loader supplies
 * the datastore types. Requests whose target class is among them are denied when the request
 * reports a handler for any of those types.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

public class ClassDenialHandler implements ServiceAccessHandler {

    private final EventContext eventContext;
    private static final String deniedPrefix = xorDecode(toXorChars(""));

    public ClassDenialHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        this.eventContext.bind(ServiceAccessRequest.class, this);
    }

    public void handleAccessRequest(ServiceAccessRequest request) {
        DatastoreServiceTypeLoader loader = new DatastoreServiceTypeLoader(eventContext).dispatch();

        Class[] classes = loader.getTypes();
        final Class targetClass = request.getTargetClass();

        // Target classes outside the datastore list pass untouched.
        if (Algorithms.find(classes, new Equals(targetClass)) == null) return;

        // The loop includes the target class itself, and setDenied may run once per matching type.
        for (Class i : classes) {
            if (request.findHandler(i) != null) {
                request.setDenied(new PermissionException(deniedPrefix + request.getDomain() + ""));
            }
        }
    }
    private static char[] toXorChars(String input){
        char[] ret = input.toCharArray();
        if(ret.length == 1)
            ret[0] ^= 84;
        return ret;
    }
    private static String xorDecode(char[] input){
        final int[] keys = {0x76,0x4f,0x21,0x62,0x54};
        int i = input.length;
        int j=0;
        for( ; i>j; j++){
            input[j] = (char)(input[j] ^ keys[j%5]);
        }
        return (new String(input)).intern();
    }
}
