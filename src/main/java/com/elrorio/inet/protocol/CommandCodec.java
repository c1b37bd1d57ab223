package com.elrorio.inet.protocol;

/**
 * Codec of a command that a session handler adds to the session's codecs.
 */
public interface CommandCodec extends Codec2
{
}
