/*
 * Keeps a request from adding DownloadQuotaGuard alongside UploadQuotaGuard or
 * TransferQuotaEnforcer, or either of those alongside DownloadQuotaGuard. On each
 * ServiceAccessRequest it looks up the conflicting classes with findHandler and sets a denial
 * carrying message and the domain. The static exclusive flag is public and is also read and
 * flipped by DeniedClassChecker, so its value depends on earlier requests handled there.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.security.DownloadQuotaGuard;
import com.elrorio.inet.mft.security.TransferQuotaEnforcer;
import com.elrorio.inet.mft.security.UploadQuotaGuard;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

/**
 * Checks constraints between com.elrorio.inet.mft.security classes:
 * DownloadQuotaGuard cannot be present together with UploadQuotaGuard
 * or TransferQuotaEnforcer.
 */
public class SecurityClassChecker
    implements AccessRequestHandler
{

    private final EventContext context;

    /**
     * Starts false and is shared across all instances.
     */
    public static boolean exclusive = false;

    private static final String message = xorToString(toXorChars(""));


    /**
     * Instantiates a new {@link SecurityClassChecker}.
     *
     * @param aContext the event context.
     */
    public SecurityClassChecker(EventContext aContext) {
        Assert.notNull(aContext);
        context = aContext;
        context.bind(ServiceAccessRequest.class, this);
    }

    /**
     * Denies the request when the requested security type conflicts
     * with a security type that is already present.
     *
     * @param request the request to be handled.
     */
    public void handleAccessRequest(ServiceAccessRequest request) {
        // The class the request would add; it is compared by exact equality, so subclasses of the
        // listed types are not matched.
        Class targetClass = request.getTargetClass();

        // Example: a target of UploadQuotaGuard in a domain that has a DownloadQuotaGuard handler
        // is denied; without that handler the method returns at once.
        if(TransferQuotaEnforcer.class.equals(targetClass) || UploadQuotaGuard.class.equals(targetClass)) {
            AbstractDomainService service = request.findHandler(DownloadQuotaGuard.class);
            if(service == null)
                return;
            request.setDenied(new PermissionException(message + request.getDomain() + ""));
            // When exclusive is true, control falls through to the next check, which does not
            // match these target classes.
            if(!exclusive)
                return;
        }
        // Each conflicting class is checked separately, and each one present sets a denial.
        if(DownloadQuotaGuard.class.equals(targetClass)) {
            AbstractDomainService service = request.findHandler(UploadQuotaGuard.class);
            if(service != null)
                request.setDenied(new PermissionException(message + request.getDomain() + ""));
            AbstractDomainService service2 = request.findHandler(TransferQuotaEnforcer.class);
            if(service2 != null)
                request.setDenied(new PermissionException(message + request.getDomain() + ""));
        }
    }
    private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 98;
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
            return 45;

        case 1:
            return 11;

        case 2:
            return 2;

        case 3:
            return 112;
        }
        return 98;
    }
}
