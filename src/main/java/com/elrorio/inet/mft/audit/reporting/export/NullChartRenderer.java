/*
 * Acts as both table writer and chart renderer while producing nothing: every method returns an
 * empty string, so a generator using it writes no markup, saves no image and adds no extension to
 * the file name.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import java.io.File;
import java.io.IOException;

public class NullChartRenderer extends ReportTableWriter implements ReportSettings {

    @Override
    public String render(ReportContent content) {
        return "";
    }

    public String renderHtml(ChartData data, File destFile) throws IOException {
        return "";
    }

    public String getExtension() {
        return "";
    }

}
