package com.elrorio.util.net;

/**
 * Thrown when a connector fails to make or accept a connection.
 */
public class ConnectorException extends Exception {
}
