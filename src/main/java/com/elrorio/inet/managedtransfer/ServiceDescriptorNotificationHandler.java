/*
 * Callback that ServiceDescriptorNotification invokes on each bound handler.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorNotificationHandler extends EventHandler {

    void handle(ServiceDescriptorNotification event);
}
