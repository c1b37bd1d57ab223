package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.TransferRecord;

/**
 * One measure that a report keeps over the audit records it reads.
 */
public interface Metrics extends Cloneable {

    String getName();

    void update(Report report, TransferRecord record);

    /**
     * Clears what update gathered, so that counting starts anew.
     */
    void reset();

    Object clone();
}
