package com.elrorio.inet;

/**
 * Message of the file copy protocol (a file or directory header, a time stamp, an end of directory,
 * an acknowledgement or an error); its codec is found by its class.
 */
public interface FileJob
{
}
