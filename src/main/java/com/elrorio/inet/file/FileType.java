package com.elrorio.inet.file;

/**
 * The type of a remote file as the file transfer protocol (version 4 on) carries it: one byte, the
 * constants' order from 1 on.
 */
public enum FileType {
    /**
     * Order matters: the byte is the ordinal plus one, so REGULAR is 1 and FIFO is 9. Inserting a
     * constant shifts the later values.
     */
    REGULAR, DIRECTORY, SYMLINK, SPECIAL, UNKNOWN, SOCKET, CHAR_DEVICE, BLOCK_DEVICE, FIFO
}
