/*
 * Base for panels that need the key pair aliases from the keystore settings. The constructor
 * registers the instance with the event context for three event types, and fetchAliases turns any
 * failure while loading into an error event and an empty list.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.keystore.KeyPairMap;

public abstract class AliasedEventPanel implements ValueEventHandler, ConnectionEventHandler,
        DisposeListener {

    protected final EventContext eventContext;
    public static boolean flag;

    protected AliasedEventPanel(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(DescriptorLoader.class, this);
        this.eventContext.bind(ResourceDescriptorEvent.class, this);
        this.eventContext.bind(PanelProviderRegistry.class, this);
    }

    /**
     * Returns an empty array rather than null on any Throwable, so callers can iterate the result
     * without a check.
     */
    protected String[] fetchAliases() {
        try {
            KeystoreSettings settings = KeystoreSettings.load(eventContext);
            KeyPairMap map = settings.getKeyPairMap();
            return map.getAliases();
        }
        catch (Throwable e) {
            new ErrorEvent(eventContext, e, true).fire();
            return new String[0];
        }
    }
}
