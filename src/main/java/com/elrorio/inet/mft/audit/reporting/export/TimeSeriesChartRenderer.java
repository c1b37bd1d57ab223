/*
 * Draws ChartData keyed by Date as a step chart over time. It uses one series built from the first
 * value of each key, bucketed into months, days or hours as chosen at construction. Each date
 * becomes the JFreeChart RegularTimePeriod that contains it, and a later date in the same period
 * replaces the earlier value. The date axis uses a fixed date pattern from the literal table.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.util.Assert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class TimeSeriesChartRenderer extends BaseChartRenderer {
    /**
     * These are the period codes the constructors accept; any other value throws
     * IllegalArgumentException.
     */
    public static final int MONTH_PERIOD = 0;
    public static final int DAY_PERIOD = 1;
    public static final int HOUR_PERIOD = 2;
    /**
     * Holds the RegularTimePeriod subclass that every key is converted to; each constructor sets
     * it once.
     */
    private Class periodClass;

    private static final String[] literals =
            {
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
            };

    /**
     * Implicitly calls the base no-argument constructor, so images are saved as PNG.
     */
    public TimeSeriesChartRenderer(int periodType) {
        this.periodClass = periodClassFor(periodType);
    }

    public TimeSeriesChartRenderer(int periodType, int format) {
        super(format);
        this.periodClass = periodClassFor(periodType);
    }

    @Override
    protected JFreeChart createChart(ChartData data) {
        JFreeChart chart = ChartFactory.createXYStepChart(data.getTitle(),
                data.getXAxisLabel(),
                data.getYAxisLabel(),
                buildCollection(data),
                PlotOrientation.VERTICAL,
                data.getLegendVisible(),
                data.getTooltipsVisible(),
                data.getUrlsVisible());

        // createXYStepChart puts a DateAxis on the domain, and this cast relies on that.
        DateAxis axis = (DateAxis) chart.getXYPlot().getDomainAxis();
        axis.setDateFormatOverride(new SimpleDateFormat(literals[2]));

        return chart;
    }

    private XYDataset buildDataset(ChartData data) {
        int flag = AbstractReportGenerator.controlFlag;
        TimeSeriesCollection result = new TimeSeriesCollection();

        TimeSeries series = new TimeSeries(literals[0], periodClass);
        result.addSeries(series);

        List times = data.getKeys();
        for (Iterator iterator = times.iterator(); iterator.hasNext();) {
            Date time = (Date) iterator.next();

            Number value = data.getValues(time)[0];
            series.addOrUpdate(toPeriod(time), value);

            if (flag != 0) break;
        }

        return result;
    }

    /**
     * Each key must be a Date, and only the first entry of its values is plotted, so values [5, 9]
     * plot 5 and an empty array fails. addOrUpdate keeps one point per period: with Day periods,
     * values at 09:00 and 17:00 on the same day leave only the 17:00 value.
     */
    private TimeSeriesCollection buildCollection(ChartData data) {
        int flag = AbstractReportGenerator.controlFlag;
        TimeSeriesCollection result = new TimeSeriesCollection();

        TimeSeries series = new TimeSeries(literals[0], periodClass);
        result.addSeries(series);

        List times = data.getKeys();
        for (Iterator iterator = times.iterator(); iterator.hasNext();) {
            Date time = (Date) iterator.next();

            Number value = data.getValues(time)[0];
            series.addOrUpdate(toPeriod(time), value);

            if (flag != 0) break;
        }

        return result;
    }

    /**
     * Maps a period code to a JFreeChart period class; for example, DAY_PERIOD (1) gives Day.
     */
    private Class periodClassFor(int periodType) {
        if (MONTH_PERIOD == periodType) {
            return Month.class;
        } else if (DAY_PERIOD == periodType) {
            return Day.class;
        } else if (HOUR_PERIOD == periodType) {
            return Hour.class;
        } else {
            throw new IllegalArgumentException(literals[1]);
        }
    }

    /**
     * Converts the date to the period that contains it in JFreeChart's default time zone, so
     * period boundaries follow that zone.
     */
    private RegularTimePeriod toPeriod(Date timeSlot) {
        Assert.notNull(timeSlot);
        return RegularTimePeriod.createInstance(periodClass,
                timeSlot,
                RegularTimePeriod.DEFAULT_TIME_ZONE);
    }

    // Decodes the obfuscated string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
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
                    key = 9;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
