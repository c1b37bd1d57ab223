package com.elrorio.inet.mft.audit.reporting;

/**
 * Hands the reports that a scheduler starts with.
 */
public interface ReportSource {

    /**
     * These are read as the reports the scheduler starts with.
     */
    Report[] getReports();
}
