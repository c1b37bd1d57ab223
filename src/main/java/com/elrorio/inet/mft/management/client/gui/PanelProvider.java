package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

/**
 * The panels that the resource handlers registered on a {@link PanelProviderRegistry}.
 */
final class PanelProvider {

    private final ResourceDescriptorHolder[] holders;

    PanelProvider(ResourceDescriptorHolder[] holders) {
        Assert.notNull(holders);
        // Keeps the array as given, and getHolders returns that same array.
        this.holders = holders;
    }

    public ResourceDescriptorHolder[] getHolders() {
        return holders;
    }
}
