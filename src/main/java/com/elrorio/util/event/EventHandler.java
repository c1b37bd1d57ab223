package com.elrorio.util.event;

/**
 * Marks an object that can be bound to an {@link EventContext} to receive
 * events. Each event type declares its own handler interface, which extends
 * this one, and calls it from {@link Event#accept(EventHandler)}.
 */
public interface EventHandler {
}
