/*
 * Serves as the base for JFreeChart renderers. Subclasses only build the chart, while this class
 * saves it as an image file and returns HTML that embeds the image with its width, height and
 * title, plus an image map when tooltips are shown. The format field chooses JPEG for 1 and PNG
 * otherwise. getExtension must agree with it, because the report generator names the file with
 * that extension before the image is saved.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

public abstract class BaseChartRenderer implements ReportSettings{
    private static final String jpegExtension = decode(toChars(""));
    private static final String pngExtension = decode(toChars(""));

    private static final String[] literals =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
            };

    protected int format;

    protected BaseChartRenderer() {
        this(0);
    }

    public BaseChartRenderer(int format) {
        // Any value other than 1 is stored as 0, so 2 or -1 both give PNG.
        this.format = format == 1 ? format : 0;
    }

    protected abstract JFreeChart createChart(ChartData data);

    public String getExtension() {
        return format == 1 ? jpegExtension : pngExtension;
    }

    /**
     * destFile must not be a directory. The image is saved first so that the ChartRenderingInfo it
     * fills can supply the image map areas. The literal pieces are appended in a fixed order
     * around the file name, width, height and title. When tooltips are visible, the file name is
     * used again for the map reference and the map markup is appended.
     */
    public String renderHtml(ChartData data, File destFile) throws IOException {
        Assert.notNull(data);
        Assert.isFalse(destFile.isDirectory(), literals[2]);

        ChartRenderingInfo renderingInfo = saveChartImage(data, destFile);

        StringBuffer htmlContent = new StringBuffer();
        htmlContent.append(literals[4]).append(destFile.getName()).append("");
        htmlContent.append(literals[1]).append(data.getWidth()).append("");
        htmlContent.append(literals[3]).append(data.getHeight()).append("");
        htmlContent.append(literals[5]).append(data.getTitle()).append("");

        if (data.getTooltipsVisible()) {
            htmlContent.append(literals[0]).
                    append(destFile.getName()).append("");
            htmlContent.append("");

            htmlContent.append(buildImageMap(destFile.getName(), renderingInfo));
            if (AbstractReportGenerator.controlFlag != 0) {
                htmlContent.append("");
            }
        } else {
            htmlContent.append("");
        }

        return htmlContent.toString();
    }

    /**
     * Renders at the width and height taken from data into a new ChartRenderingInfo, which
     * collects the entity areas later used by the image map; format 0 saves a PNG.
     */
    protected ChartRenderingInfo saveChartImage(ChartData data, File destFile)
            throws IOException {
        JFreeChart chart = createChart(data);

        int width = data.getWidth();
        int height = data.getHeight();

        ChartRenderingInfo chartRenderingInfo = new ChartRenderingInfo();
        if (format == 0) {
            ChartUtilities.saveChartAsPNG(destFile, chart, width, height, chartRenderingInfo);
            if (AbstractReportGenerator.controlFlag == 0) {
                return chartRenderingInfo;
            }
        }
        ChartUtilities.saveChartAsJPEG(destFile, chart, width, height, chartRenderingInfo);

        return chartRenderingInfo;
    }

    /**
     * Delegates to JFreeChart's ImageMapUtilities and names the map after the image file;
     * subclasses can override it to produce other map markup.
     */
    protected String buildImageMap(String imageFilename, ChartRenderingInfo info) {
        return ImageMapUtilities.getImageMap(imageFilename, info);
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
