package com.elrorio.util.net;

/**
 * Thrown on a connection-related problem.
 */
public class ConnectionException extends Exception {
}
