package com.elrorio.inet.transport;

/**
 * A message that a {@link MessageCodec} encodes through its {@link MessageType}.
 */
public interface Message {
}
