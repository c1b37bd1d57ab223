/*
 * Collects what a chart needs: a title, two axis labels, category names, a pixel size, display
 * flags and, for each key, an ordered series of numbers. The series live in two parallel lists, so
 * the key at index i in keys owns the value list at index i in valueLists. addValue appends to a
 * key's series and setValues replaces it; both add a key at the end the first time they see it.
 * The constructor sets width and height through their setters, so every stored size goes through
 * the same check against zero.
 */
package com.elrorio.inet.mft.audit.reporting.export;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChartData2 implements ChartData {

    private String title;
    private String xAxisLabel;
    private String yAxisLabel;
    private String[] categories;
    private int width;
    private int height;
    private boolean legendVisible;
    private boolean animated;
    private boolean stacked;
    /**
     * Messages for the size checks: index 0 is used for width and index 1 for height.
     */
    private static final String[] messages = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };
    /**
     * Keys in the order they were first added. addValue and setValues look a key up before adding
     * it, so each key appears only once.
     */
    private List keys;
    /**
     * Holds one List of Number per key, at the same index as its key. The two lists only ever grow
     * together.
     */
    private List valueLists;

    /**
     * Starts with no categories, a visible legend and the default size of 640 by 400.
     */
    public ChartData2(String title, String xAxisLabel, String yAxisLabel) {
        this(title, xAxisLabel, yAxisLabel, new String[0], true);
    }

    public ChartData2(String title, String xAxisLabel, String yAxisLabel, String[] categories) {
        this(title, xAxisLabel, yAxisLabel, categories, true);
    }

    public ChartData2(String title, String xAxisLabel, String yAxisLabel, String[] categories, boolean legendVisible) {
        this(title, xAxisLabel, yAxisLabel, categories, 640, 400, legendVisible);
    }

    /**
     * Title and labels must be non-null. Categories is not checked and is kept as the caller's own
     * array. Animated and stacked always start false.
     */
    public ChartData2(String title, String xAxisLabel, String yAxisLabel, String[] categories, int width, int height, boolean legendVisible) {
        Assert.notNull(title);
        Assert.notNull(xAxisLabel);
        Assert.notNull(yAxisLabel);

        this.valueLists = new ArrayList();
        this.keys = new ArrayList();

        this.title = title;
        this.xAxisLabel = xAxisLabel;
        this.yAxisLabel = yAxisLabel;
        this.categories = categories;
        setWidth(width);
        setHeight(height);
        this.legendVisible = legendVisible;

        setAnimated(false);
        setStacked(false);
    }

    /**
     * Read-only view over the live list, so keys added later also show up in a view returned
     * earlier.
     */
    public List getKeys() {
        return Collections.unmodifiableList(keys);
    }

    public void addValue(Object key, double value) {
        addValue(key, new Double(value));
    }

    /**
     * Example: addValue("a", 1), then addValue("b", 2), then addValue("a", 3) leaves keys [a, b]
     * and series [[1, 3], [2]].
     */
    public void addValue(Object key, Number value) {
        Assert.notNull(key);
        Assert.notNull(value);

        List values;
        if(keys.contains(key)) {
            int index = keys.indexOf(key);
            values = (List) valueLists.get(index);
        } else {
            values = new ArrayList();
            keys.add(key);
            valueLists.add(values);
        }

        values.add(value);
    }

    /**
     * Copies the array into a new list, so later changes to the caller's array do not alter the
     * series. An existing key keeps its position.
     */
    public void setValues(Object key, Number[] values) {
        Assert.notNull(key);
        Assert.notNull(values);

        List valuesList = new ArrayList(Arrays.asList(values));
        if(keys.contains(key)) {
            int index = keys.indexOf(key);
            valueLists.set(index, valuesList);
        } else {
            keys.add(key);
            valueLists.add(valuesList);
        }
    }

    /**
     * An unknown key gives an empty array, not null. Each call returns a new array.
     */
    public Number[] getValues(Object key) {
        Assert.notNull(key);
        List values = (keys.contains(key))
                        ? (List) valueLists.get(keys.indexOf(key))
                        : Collections.EMPTY_LIST;
        return (Number[]) values.toArray(new Number[values.size()]);
    }

    public String getTitle() {
        return title;
    }

    public String getXAxisLabel() {
        return xAxisLabel;
    }

    public String getYAxisLabel() {
        return yAxisLabel;
    }

    /**
     * There is no bounds check. After the three-argument constructor categories is empty, so any
     * index throws ArrayIndexOutOfBoundsException.
     */
    public String getCategory(int i) {
        return categories[i];
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        Assert.greater(width, 0L, messages[0]);
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        Assert.greater(height, 0L, messages[1]);
        this.height = height;
    }

    public boolean getLegendVisible() {
        return legendVisible;
    }

    public boolean getTooltipsVisible() {
        return false;
    }

    public boolean getUrlsVisible() {
        return false;
    }

    public boolean getAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean getStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }
    // Restores the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)   chars[0] ^= 'q';
        return chars;
    }
    private static String decodeString(char[] chars) {
        // XORs each character with a key picked by its position modulo 5, then interns the result.
        for(int i=0, n=chars.length; i<n; i++)   chars[i] ^= (char)(i%5 == 0 ? 3 : i%5 == 1 ? 16 : i%5 == 2 ? 116 : i%5 == 3 ? 115 : 113);
        return new String(chars).intern();
    }
}
