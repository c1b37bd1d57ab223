/*
 * Supplies SFTP-specific GUI parts through three events on one context. It answers a lookup for an
 * existing SFTP descriptor with an editor and a service event with a view, and it answers a query
 * for the transport descriptor class with a new editor. Both editor paths need key pair aliases
 * from the keystore settings and leave the event without a result when there are none. Failures
 * are fired as error events instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class SftpServiceEventHandler implements ServiceEventListener, WorkflowEventHandler, ServiceEventHandler {

    private final EventContext context;

    private static final String firstText = decodeString(toChars(""));
    private static final String secondText = decodeString(toChars(""));

    public SftpServiceEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        // The instance registers itself for all three event classes here, so its handlers are live
        // as soon as the constructor returns.
        this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorQuery.class, this);
    }

    /**
     * Only SftpServiceDescriptor instances get an editor, and any other descriptor or an empty
     * alias list leaves the event without a result.
     */
    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        try {
            if (serviceDescriptor instanceof SftpServiceDescriptor) {
                String[] aliases = loadAliases();
                if (aliases.length > 0) {
                    event.setResult(new SftpServiceDescriptorPanel(context, aliases, (SftpServiceDescriptor) serviceDescriptor));
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Sets an SftpServiceView for SFTP descriptors and ignores all others; this path needs no
     * keystore access.
     */
    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpServiceDescriptor)
            event.setResult(new SftpServiceView((SftpServiceDescriptor) descriptor));
    }

    /**
     * Matches the queried class exactly with equals, so a subclass of TransportServiceDescriptor
     * does not match, and the editor is built without a descriptor.
     */
    public void onServiceEvent(DescriptorQuery dq) {
        Class currentClass = dq.getDescriptorClass();
        try {
            if (TransportServiceDescriptor.class.equals(currentClass)) {
                String[] aliases = loadAliases();
                if(aliases.length > 0) {
                    dq.setEditor(new SftpServiceDescriptorPanel(context, aliases));
                }
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * A failure while loading keystore settings is reported here and turned into an empty array,
     * so callers see the same result as a keystore with no aliases.
     */
    private String[] loadAliases() {
        try {
            return KeystoreSettings.load(context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new String[]{};
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 0x62.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) chars[0] = (char) (chars[0] ^ 0x62);
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 2 gives key
     * 51.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 27;
                    break;
                }
                case 1: {
                    k = 126;
                    break;
                }
                case 2: {
                    k = 51;
                    break;
                }
                case 3: {
                    k = 50;
                    break;
                }
                default: {
                    k = 98;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
