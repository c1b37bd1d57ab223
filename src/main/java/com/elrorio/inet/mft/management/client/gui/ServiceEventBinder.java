/*
 * Binds itself on the EventContext for three event types and answers only descriptors it
 * recognizes. Lookup events for an FtpServiceDescriptor get a filled ServiceFormPanel, service
 * events for one get an FtpServiceInfo, and queries for TransportServiceDescriptor get a new
 * ServiceFormPanel. Both panels receive key aliases loaded from keystore settings; a failed load
 * fires an ErrorEvent and yields an empty alias list, so the panel still opens.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class ServiceEventBinder
	implements ServiceEventListener, WorkflowEventHandler, ServiceEventHandler {

	private static final String aliasKey = decodeString(encodeChars(""));
	private static final String keyName = decodeString(encodeChars(""));

	private final EventContext context;

    public ServiceEventBinder(EventContext context) {
		super();
		Assert.notNull(context);
        this.context = context;
		// Binding happens in the constructor, so the handler is live as soon as it is built.
		this.context.bind(ServiceLookupEvent.class, this);
        this.context.bind(ServiceEvent.class, this);
		this.context.bind(DescriptorQuery.class, this);
	}

	public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            // For any other descriptor type the result is left unset.
            event.setResult(
                    new com.elrorio.inet.mft.management.client.gui.ServiceFormPanel(context, getAliases2(), (FtpServiceDescriptor) descriptor));
        }
	}

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpServiceDescriptor) {
            event.setResult(new FtpServiceInfo((FtpServiceDescriptor) descriptor));
        }
    }

	public void onServiceEvent(DescriptorQuery event) {
		Class type = event.getDescriptorClass();
		// The match uses equals on the class, so a query for a subclass of
		// TransportServiceDescriptor gets no editor.
		if (TransportServiceDescriptor.class.equals(type)) {
			event.setEditor(new ServiceFormPanel(this.context, getAliases2()));
		}
	}
	
	private String[] getAliases2() {
        try {
            return KeystoreSettings.load(context).getKeyPairMap().getAliases();
        }
        catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new String[0];
        }
	}

    // Single-character constants get an extra XOR before the positional decoding.
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Restores a string constant stored in XOR-masked form.
    private static String decodeString(char[] chars) {
        // Index-modulo-5 XOR with this class's keys; for example, index 5 wraps back to key 40.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
