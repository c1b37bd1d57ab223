/*
 * Denies a ServiceAccessRequest whose target class belongs to the set gathered by dispatching
 * LogServiceClassesEvent, when a handler of a class from that set already exists in the request's
 * domain. It binds itself to ServiceAccessRequest on construction and shares the static exclusive
 * flag with SecurityClassChecker.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

public class DeniedClassChecker
    implements AccessRequestHandler
{
    private final EventContext context;

    private static final String message = xorToString(toXorChars(""));

    public DeniedClassChecker(EventContext aContext) {
        Assert.notNull(aContext);
        context = aContext;
        context.bind(ServiceAccessRequest.class, this);
    }

    // Only one of the collected classes may be present at a time.
    public void handleAccessRequest(ServiceAccessRequest request) {
        // Read once at entry, so the flip at the end of the method does not affect this call.
        boolean exclusive = SecurityClassChecker.exclusive;
        Class targetClass = request.getTargetClass();
        Class classList[] = (new LogServiceClassesEvent(context)).dispatch().getClasses();
        if(Algorithms.find(classList, new Equals(targetClass)) == null)
            return;
        Class aclass[] = classList;
        int i = aclass.length;
        // Example: with set [A, B], target B and exclusive false, both A and B are looked up and
        // either one found denies; with exclusive true only A, the first entry, is checked.
        for(int j = 0; j < i; j++) {
            Class candidate = aclass[j];
            AbstractDomainService service = request.findHandler(candidate);
            if(service != null)
                request.setDenied(new PermissionException(message + request.getDomain() + ""));
            if(exclusive)
                break;
        }

        // When Event.counter is non-zero, the shared flag is set to the inverse of the value read
        // at entry.
        if(Event.counter != 0)
            SecurityClassChecker.exclusive = !exclusive;
    }
    private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 95;
            return chars;
    }
    // XOR-decodes the characters with a repeating five-value key
    private static String xorToString(char[] encoded) {
        char dk[];
        for(int i = 0; i < (dk = encoded).length; i++)
            dk[i] = (char)(encoded[i] ^ key(i));
        return (new String(encoded)).intern();
    }
    private static int key(int index) {
        switch(index % 5) {
        case 0:
            return 107;

        case 1:
            return 23;

        case 2:
            return 77;

        case 3:
            return 13;
        }
        return 95;
    }
}
