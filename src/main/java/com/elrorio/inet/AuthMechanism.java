package com.elrorio.inet;

/**
 * Authentication mechanism that a key and salt pair is meant for.
 */
public interface AuthMechanism
{
}
