/*
 * Carries a web configuration, its tagged property sets and a raw byte payload to every bound
 * WebConfigurationEventListener.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationEvent2 extends Event {

    private final WebConfiguration configuration;
    /**
     * The constructor rejects null for all three values. The arrays are stored and returned as the
     * same references, so changes made by a listener are visible to the sender.
     */
    private final TaggedProperties[] properties;
    private final byte[] data;

    public WebConfigurationEvent2(EventContext context, WebConfiguration config, TaggedProperties[] props, byte[] data) {
        super(context);
        Assert.notNull(config);
        this.configuration = config;
        Assert.notNull(props);
        this.properties = props;
        Assert.notNull(data);
        this.data = data;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getProperties() {
        return properties;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * A bound handler of any other type fails this cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((WebConfigurationEventListener) eventHandler).handle(this);
    }

    /**
     * Only iterates the handlers; unlike events with execute, nothing checks afterwards whether
     * any listener handled the event.
     */
    public void dispatch() {
        iterateHandlers();
    }
}
