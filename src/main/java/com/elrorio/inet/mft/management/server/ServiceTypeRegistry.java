package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry holding pairs (service type, {@link ServiceCatalogType}).
 * Provides facility to check whether a service type is supported by the management system.
 *
 */
public class ServiceTypeRegistry
    implements HostAccessRule, LicenseCheckEventHandler
{

    private final Map types = new HashMap();

    private static final String message = xorToString(toXorChars(""));


    /**
     * Creates a {@link ServiceTypeRegistry}.
     *
     * @param context the context of the full system.
     */
    public ServiceTypeRegistry(EventContext context) {
        context.bind(LicensePermissionRequest.class, this);
        context.bind(LicenseCheckEvent.class, this);
    }

    public void register(String serviceType, ServiceCatalogType catalogType) {
        Assert.isValidString(serviceType);
        Assert.notNull(catalogType);

        types.put(serviceType, catalogType);
    }

    /**
     * Processes a license permission request.
     * Permission is denied if the corresponding service type is not registered.
     *
     * @param request the license request.
     */
    public void checkLicense(LicensePermissionRequest request) {
        String serviceType = request.getLicense().getType();
        if (!types.containsKey(serviceType))
            request.setDenied(new PermissionException(message));
    }

    /**
     * Fetches the corresponding catalog type for the given service type.
     *
     * @param event the event.
     * @see ServiceCatalogType
     */
    public void onState(LicenseCheckEvent event) {
        String type = event.getLicense().getType();
        ServiceCatalogType catalogType = (ServiceCatalogType) types.get(type);
        if (catalogType != null)
            event.setResult(catalogType);
    }
    private static char[] toXorChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
                chars[0] ^= 30;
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
            return 127;

        case 1:
            return 100;

        case 2:
            return 7;

        case 3:
            return 74;
        }
        return 30;
    }
}
