/*
 * Handler interface through which listeners receive a DescriptorLoader result in onResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler
{
    void onResult(DescriptorLoader event);
}
