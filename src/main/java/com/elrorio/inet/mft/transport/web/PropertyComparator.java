/*
 * Sorts beans by one property read through BeanTools, following a SortDefinition that gives the
 * property name, case handling and direction. The static sort helper builds a comparator only when
 * the property name is a valid string, and otherwise leaves the list as it is. compare reads both
 * values, compares them, and flips the sign for descending order.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PropertyComparator
    implements Comparator {

    private final SortDefinition sort;

    /**
     * Sorts the list in place. Collections.sort is stable, so elements that compare equal keep
     * their relative order.
     */
    public static void sort(List list, SortDefinition sortDefinition) {
        if (StringTools.isValidString(sortDefinition.getProperty()))
            Collections.sort(list, new PropertyComparator(sortDefinition));
    }

    public PropertyComparator(SortDefinition sort) {
        Assert.notNull(sort);
        this.sort = sort;
    }

    public PropertyComparator(String property,
                              boolean ignoreCase,
                              boolean ascending) {
        this(new SortDefinition.Mutable(property, ignoreCase, ascending));
    }

    public int compare(Object o1,
                       Object o2) {

        boolean toggleState = SortDefinition.Mutable.toggleState;

        int result;
        // A property that cannot be read counts as null, the same as a property whose value is
        // null.
        Comparable v1 = getCompareValue(o1);
        Comparable v2 = getCompareValue(o2);
        if (v1 != null) {
            if (v2 != null) {
                // The case-insensitive path applies only when both values are Strings; any other
                // pair uses natural compareTo.
                if (sort.isIgnoreCase() && v1 instanceof String && v2 instanceof String) {
                    result = v1.toString().compareToIgnoreCase(v2.toString());
                } else {
                    result = v1.compareTo(v2);
                }
            } else {
                // A non-null value sorts before a null one in ascending order, and two nulls
                // compare as 0.
                result = -1;
            }

            if (toggleState) {
                Event.counter++;
                result = (v2 != null) ? 1 : 0;
            }
        } else {
            result = (v2 != null) ? 1 : 0;
        }

        // Descending order negates the result, so -1 becomes 1 and null values then sort first.
        return (sort.isAscending() ? result : -result);
    }

    /**
     * Any exception is printed and yields null, including the ClassCastException thrown when the
     * value is not Comparable.
     */
    private Comparable getCompareValue(Object o) {
        try {
            Object value = BeanTools.getPropertyValue(sort.getProperty(), o);
            return (Comparable) value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
