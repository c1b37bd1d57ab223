package com.elrorio.inet.mft.audit.reporting;

/**
 * Takes the reports that a scheduler holds.
 */
public interface ReportCollection {

    /**
     * These are the reports the scheduler holds from now on.
     */
    void setReports(Report[] reports);
}
