package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The format of a file log: its header and its records, one a line.
 */
public interface LogConnectionProvider {

    /** Ends each record of a file log. */
    byte[] RECORD_DELIMITER = { '\r', '\n' };

    void writeHeader(OutputStream out) throws IOException;

    String readHeader(InputStream in) throws IOException;

    /**
     * Each record written ends with RECORD_DELIMITER, so a file log holds one record a line.
     */
    void writeRecord(TransferRecord record, OutputStream out) throws IOException;

    String formatRecord(TransferRecord record);

    /**
     * @return the next record, or <code>null</code> at the end of the stream
     */
    TransferRecord readRecord(InputStream in) throws IOException, LogReadException;

    /**
     * Throws LogReadException when the line isn't a record of this format.
     */
    TransferRecord parseRecord(String line) throws LogReadException;
}
