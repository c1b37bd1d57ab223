/*
 * Manages the service that limits upload size, and converts between
 * MaxFileUploadSizeServiceDescriptor and DataSizeLimitRule. onSet builds a rule from a descriptor
 * after checking access, and onGet builds a descriptor back from an existing rule. It also reports
 * the rule class to ServiceClassesEvent and enforces access denial through the base class. All
 * handlers are synchronized on the instance, so they run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileUploadSizeService extends AbstractServiceHandler implements ServiceClassesHandler
{
    /**
     * Message logged when building the rule fails unexpectedly.
     */
    private static final String logMessage = decodeString(toXorChars(""));

    public MaxFileUploadSizeService(EventContext context, String filename, DataFileFactory fileFactory)
    {
        super(context, filename, fileFactory);
        bindEvents();
    }

    public synchronized void onSet(ServiceRequestEvent3 request)
    {
        // The class check is exact, so descriptors of other classes, including subclasses, are
        // ignored.
        if (!isSupported(request.getDescriptor()))
        {
            return;
        }

        try
        {
            // Access is checked before the rule is created, so a denied request never gets a
            // service.
            checkAccess(request, com.elrorio.inet.mft.security.DataSizeLimitRule.class);

            MaxFileUploadSizeServiceDescriptor descriptor = (MaxFileUploadSizeServiceDescriptor) request.getDescriptor();
            request.setService(new com.elrorio.inet.mft.security.DataSizeLimitRule(request.getDomain(), descriptor.getValue()));
        }
        catch (PermissionException e)
        {
            // A denial is reported as PermissionDeniedResult rather than as a general failure.
            request.setFailure(new PermissionDeniedResult());
        }
        catch (Throwable t)
        {
            // Any other failure, including a ClassCastException or an error from the rule
            // constructor, is logged and wrapped in ManagementException.
            logger2.log(Level.WARNING, logMessage, t);
            request.setFailure(new ManagementException(t));
        }
    }

    public synchronized void onGet(ServiceRequestEvent2 pbe)
    {
        if (!isMaxFileUploadType(pbe.getTarget()))
        {
            return;
        }

        // Safe cast, because isMaxFileUploadType has just confirmed the exact class. The
        // descriptor carries the rule's maximum data size, for example 1048576 back as 1048576.
        com.elrorio.inet.mft.security.DataSizeLimitRule rule = (com.elrorio.inet.mft.security.DataSizeLimitRule) pbe.getTarget();
        pbe.setDescriptor(new MaxFileUploadSizeServiceDescriptor(rule.getMaxDataSize()));
    }

    public synchronized void handleAccessRequest(ServiceAccessRequest request)
    {
        // Uses the same descriptor and rule classes as onSet and onGet.
        enforceDenial(request, MaxFileUploadSizeServiceDescriptor.class, com.elrorio.inet.mft.security.DataSizeLimitRule.class);
    }

    public synchronized void onRegisterType(ServiceClassesEvent event)
    {
        event.addClass(com.elrorio.inet.mft.security.DataSizeLimitRule.class);
    }

    /**
     * Called from the constructor. The base bindings run first, and then this handler is added for
     * ServiceClassesEvent.
     */
    @Override
    protected void bindEvents()
    {
        super.bindEvents();
        context.bind(ServiceClassesEvent.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor)
    {
        // Exact class equality, not instanceof, so subclasses are not handled here.
        return MaxFileUploadSizeServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isMaxFileUploadType(com.elrorio.inet.managedtransfer.Startable candidate)
    {
        return com.elrorio.inet.mft.security.DataSizeLimitRule.class.equals(candidate.getClass());
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 59;
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String decodeString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (char)(switch(i % 5) {
                case 0 -> ';';
                case 1 -> 'U';
                case 2 -> 'X';
                case 3 -> 'y';
                default -> ';';
            });
        }
        return (new String(chars)).intern();
    }
}
