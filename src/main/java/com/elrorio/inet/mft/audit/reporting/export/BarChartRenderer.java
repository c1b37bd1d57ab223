/*
 * Draws ChartData as a vertical bar chart, while the base renderer saves the image and produces
 * the HTML. Each key with several values becomes a category on the axis, and value i becomes a bar
 * in the series named by getCategory(i), so the series stand side by side within each key. A key
 * with only one value instead becomes its own series.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartRenderer extends BaseChartRenderer {

    private static final Color backgroundColor = Color.WHITE;
    /**
     * A light grey fill behind the plot area sets it apart from the white chart background.
     */
    private static final Color plotBackgroundColor = new Color(243, 243, 243);
    private static final Color gridColor = Color.LIGHT_GRAY;

    public BarChartRenderer(int format) {
        super(format);
    }

    @Override
    protected JFreeChart createChart(ChartData data) {
        JFreeChart chart = ChartFactory.createBarChart(data.getTitle(),
                data.getXAxisLabel(),
                data.getYAxisLabel(),
                createDataset(data),
                PlotOrientation.VERTICAL,
                data.getLegendVisible(),
                data.getTooltipsVisible(),
                data.getUrlsVisible());

        chart.setBackgroundPaint(backgroundColor);

        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(plotBackgroundColor);
        plot.setDomainGridlinePaint(gridColor);
        plot.setRangeGridlinePaint(gridColor);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(true);

        // Sets the gap between category groups as a fraction of the axis length.
        plot.getDomainAxis().setCategoryMargin(0.1);

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep the value-axis ticks on whole numbers.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Leaves 20% headroom above the tallest bar.
        rangeAxis.setUpperMargin(0.2);

        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Caps each bar at 10% of the plot width, so a chart with few bars does not draw very wide
        // ones.
        renderer.setMaximumBarWidth(0.1);

        return chart;
    }

    /**
     * Fills rows and columns in the order getKeys returns the keys. A key with one value gets its
     * own row under an empty column key, so all such keys share one column. A key with several
     * values adds one cell per value, in row getCategory(i) and in the column named by the key:
     * key 5 with values [10, 20] gives (category 0, 5) = 10 and (category 1, 5) = 20.
     */
    private CategoryDataset createDataset(ChartData data) {
        int flag = AbstractReportGenerator.controlFlag;
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        List keys = data.getKeys();
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            Comparable key = (Comparable) iterator.next();

            Number[] values = data.getValues(key);

            if (1 == values.length) {
                dataset.addValue(values[0], key, "");
                if (flag == 0) continue;
            }

            int i = 0;
            while  (i < values.length) 
	            {
	                String category = data.getCategory(i);
	                dataset.addValue(values[i], category, key);
	
	                if (flag != 0) break;
	                i++;
            }
            if (flag != 0) break;
        }

        return dataset;
    }
}
