package com.elrorio.inet;

/**
 * The cause of a failed connection that connecting again would not mend: the file transfer
 * client gives up at once instead of retrying.
 */
public class NonRetryableException extends Exception {
}
