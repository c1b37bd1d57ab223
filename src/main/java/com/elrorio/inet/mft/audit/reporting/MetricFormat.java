package com.elrorio.inet.mft.audit.reporting;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes one kind of metrics as a section of a report.
 */
public interface MetricFormat {

    /**
     * The class of the metrics that generate is meant to take.
     */
    Class getMetricsClass();

    File generate(Metrics metrics, Writer writer, File dest) throws IOException;
}
