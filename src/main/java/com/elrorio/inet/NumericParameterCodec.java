package com.elrorio.inet;

/**
 * Codec of the FTP server's command with a number for parameter, a storage size to reserve, which the
 * server takes without doing anything ({@link NoActionEvent}), as it takes a path to mount
 * ({@link PathParameterCodec}).
 */
public class NumericParameterCodec extends PathParameterCodec {
}
