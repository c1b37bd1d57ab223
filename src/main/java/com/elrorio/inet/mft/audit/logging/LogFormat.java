package com.elrorio.inet.mft.audit.logging;

/**
 * The format of a file log, under the name that its writers use.
 */
public interface LogFormat extends LogConnectionProvider {

    /**
     * This is the same array object as RECORD_DELIMITER, so a change to either shows in both.
     */
    byte[] RECORD_SEPARATOR = RECORD_DELIMITER;
}
