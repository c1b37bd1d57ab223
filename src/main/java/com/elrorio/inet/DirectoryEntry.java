package com.elrorio.inet;

/**
 * Message of the file copy protocol that ends the directory last opened.
 */
public final class DirectoryEntry implements FileJob
{
}
