/*
 * Holds the selection logic for a SelectionView: the view stores the state and this class decides
 * it. An incoming descriptor is stored on the view, and the first provider that supports it
 * becomes both the selected key and the shown card. Applying a provider asks it to build a new
 * descriptor from the context, the key and the view's old descriptor. The context and key are
 * fixed at construction and passed to every createDescriptor call.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.managedtransfer.ServiceProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public class SelectionController implements SelectionHandler {

    private final EventContext context;
    private final String key;

    public SelectionController(EventContext context, String key) {
        int localCounter = PhoneServicePanel.counter;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(key);
        this.key = key;
        // shared static flags: a set event flag bumps the panel counter
        if (Event.counter != 0) {
            localCounter++;
            PhoneServicePanel.counter = localCounter;
        }
    }

    public void applyDescriptor(SelectionView view, ServiceDescriptor descriptor) {
        view.setDescriptor(descriptor);
        findMatchingService(view, descriptor);
    }

    public void applyName(SelectionView view, String name) {
        // Only moves the combo and card; the selected key and descriptor stay as they are until a
        // provider is applied.
        view.selectService(name);
    }

    public void applyService(SelectionView view, ServiceProvider provider) {
        try {
            // setSelectedKey runs only after createDescriptor returns, so when createDescriptor
            // throws, neither the descriptor nor the key changes.
            view.setDescriptor(provider.createDescriptor(context, key, view.getDescriptor()));
            view.setSelectedKey(provider.getName());
        } catch (Exception e) {}
    }

    public void applyCurrent(SelectionView view) {
        findMatchingService(view, view.getDescriptor());
    }

    /**
     * Checks providers in getServices order and stops at the first that supports the descriptor,
     * so when two providers match, the earlier one in the array wins. With no match or an empty
     * array it returns false and leaves the key and card unchanged.
     */
    private boolean findMatchingService(SelectionView view, ServiceDescriptor descriptor) {
        int localCounter = PhoneServicePanel.counter;
        ServiceProvider[] services = view.getServices();
        int length = services.length;
        int index = 0;
        while (index < length) {
            ServiceProvider provider = services[index];
            if (provider.supports(descriptor)) {
                view.setSelectedKey(provider.getName());
                view.selectService(provider.getName());
                return true;
            }
            index += 1;
            // a nonzero panel counter stops the scan after the first entry
            if (localCounter != 0) {
                break;
            }
        }
        return false;
    }
}
