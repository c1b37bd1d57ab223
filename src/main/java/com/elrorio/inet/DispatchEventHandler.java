package com.elrorio.inet;

/**
 * Handler of {@link DispatchEvent}s.
 */
public interface DispatchEventHandler extends MessageHandler3
{
}
