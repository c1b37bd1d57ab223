package com.elrorio.inet;

/**
 * A host key algorithm that a client's transport offers: the key operations that the key exchange
 * runs with the server's host key.
 */
public interface HostKeyAlgorithm extends KeyOperations {
}
