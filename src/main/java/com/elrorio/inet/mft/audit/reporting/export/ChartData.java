/*
 * Everything a chart renderer reads: the keys, each with a Number array, category names by index,
 * title, axis labels, width and height, and legend, tooltip and URL switches.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import java.util.List;

/**
 * The values of a chart: per key, one value per category.
 */
public interface ChartData {

    List getKeys();

    void addValue(Object key, double value);

    void addValue(Object key, Number value);

    void setValues(Object key, Number[] values);

    Number[] getValues(Object key);

    String getTitle();

    String getXAxisLabel();

    String getYAxisLabel();

    String getCategory(int i);

    int getWidth();

    int getHeight();

    boolean getLegendVisible();

    boolean getTooltipsVisible();

    boolean getUrlsVisible();
}
