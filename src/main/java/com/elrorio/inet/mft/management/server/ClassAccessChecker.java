/*
 * Denies service access requests whose target is one of the authentication service types, when the
 * request finds a handler for a listed type. The checker binds itself to ServiceAccessRequest when
 * it is constructed. It loads the type list again on every request through
 * AuthenticationServiceTypeLoader, so later changes to that list apply without rebinding.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Equals;

public class ClassAccessChecker implements AccessRequestHandler
{
    private final EventContext context;

    public ClassAccessChecker(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceAccessRequest.class, this);
    }

    public void handleAccessRequest(ServiceAccessRequest request)
    {
        boolean exclusive = SecurityClassChecker.exclusive;
        Class[] types = new AuthenticationServiceTypeLoader(context).fire().getTypes();
        // If the target class is not among the loaded types, the method returns and the request is
        // left untouched.
        if (Algorithms.find(types, new Equals(request.getTargetClass())) == null)
        {
            return;
        }

        for(int i = 0; i < types.length; i++)
        {
            // The denial text is a fixed prefix followed by the request's domain. setDenied may be
            // called once for each listed type that has a handler.
            if (request.findHandler(types[i]) != null)
            {
                request.setDenied(new PermissionException(deniedMessage + request.getDomain() + ""));
            }

            if (exclusive)
            {
                Event.counter++;
                break;
            }
        }
    }

    private static final String deniedMessage = decodeString(toXorChars(""));

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 103;
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String decodeString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (char)(switch(i % 5) {
                case 0 -> 'F';
                case 1 -> '\"';
                case 2 -> '5';
                case 3 -> 'B';
                default -> 'g';
            });
        }
        return (new String(chars)).intern();
    }
}
