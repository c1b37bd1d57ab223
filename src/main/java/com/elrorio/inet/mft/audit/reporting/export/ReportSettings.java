package com.elrorio.inet.mft.audit.reporting.export;

import java.io.File;
import java.io.IOException;

/**
 * Renders the chart of a report's section to a picture file and returns the HTML that shows it.
 */
public interface ReportSettings {

    String renderHtml(ChartData data, File destFile) throws IOException;

    /**
     * The extension of the picture files that renderHtml writes.
     */
    String getExtension();
}
