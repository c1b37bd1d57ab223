package com.elrorio.inet.file;

/**
 * The protocol through which a client reaches remote files; the connection
 * settings hold one.
 */
public interface ProtocolHandler {
}
