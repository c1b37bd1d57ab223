package com.elrorio.inet;

/**
 * Listener of {@link ClientDisconnectedEvent}s.
 */
public interface ClientDisconnectedListener extends EventHandler2
{
}
