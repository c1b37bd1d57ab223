package com.elrorio;

/**
 * Thrown when a key pair cannot be generated.
 */
public class KeyGenerationException extends Exception {
}
