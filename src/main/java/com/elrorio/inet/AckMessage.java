package com.elrorio.inet;

/**
 * Message of the file copy protocol that acknowledges the last message.
 */
public final class AckMessage implements FileJob
{
}
