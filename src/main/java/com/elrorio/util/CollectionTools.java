/*
 * Static helpers create empty lists, sets and maps, copy existing ones into new hash-based or
 * insertion-ordered instances, and build them from varargs or paired keys and values. Each copy
 * method turns a null argument into a new empty collection of the kind its matching new method
 * makes, so it never returns null. Copies are shallow, so elements are shared with the source.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides helper methods for initializing, copying and converting collections.
 *
 */
public class CollectionTools {

    public static <T> List<T> newList() {

        return new ArrayList<T>();
    }

    public static <T> List<T> copy(List<T> list) {

        if (list == null) {
            return newList();
        } else {
            return new ArrayList<T>(list);
        }
    }

    public static <T> List<T> newLinkedList() {

        return new LinkedList<T>();
    }

    public static <T> List<T> copyLinked(List<T> list) {

        if (list == null) {
            return newLinkedList();
        } else {
            return new LinkedList<T>(list);
        }
    }

    public static <T> Set<T> newSet() {

        return new HashSet<T>();
    }

    public static <T> Set<T> copy(Set<T> set) {

        if (set == null) {
            return newSet();
        } else {
            return new HashSet<T>(set);
        }
    }

    public static <T> Set<T> newLinkedSet() {

        return new LinkedHashSet<T>();
    }

    public static <T> Set<T> copyLinked(Set<T> set) {

        if (set == null) {
            return newLinkedSet();
        } else {
            return new LinkedHashSet<T>(set);
        }
    }

    public static <K, V> Map<K, V> newMap() {

        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> copy(Map<K, V> map) {

        if (map == null) {
            return newMap();
        } else {
            return new HashMap<K, V>(map);
        }
    }

    public static <K, V> Map<K, V> newLinkedMap() {

        return new LinkedHashMap<K, V>();
    }

    public static <K, V> Map<K, V> copyLinked(Map<K, V> map) {

        if (map == null) {
            return newLinkedMap();
        } else {
            return new LinkedHashMap<K, V>(map);
        }
    }

    /**
     * Returns the varargs array as it was passed, so an array argument comes back as the same
     * object.
     */
    public static <T> T[] array(T... array) {

        return array;
    }

    public static <T> List<T> list(T... args) {

        // Arrays.asList gives a fixed-size view; copying it into a LinkedList makes the returned
        // list growable.
        return copyLinked(Arrays.asList(args));
    }

    public static <T> Set<T> set(T... args) {

        // Duplicates collapse and first-seen order is kept, e.g. set("a", "b", "a") gives [a, b].
        return new LinkedHashSet<T>(Arrays.asList(args));
    }

    public static <K, V> Map<K, V> map(K[] keys, V[] values) {

        Map<K, V> map = newLinkedMap();

        // The loop runs over keys.length, so values must be at least as long; a repeated key keeps
        // its later value.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }

    public static <K, V> Map<K, V> map(Collection<K> keys, Collection<V> values) {

        Map<K, V> map = newLinkedMap();
        Iterator<K> iterator1 = keys.iterator();
        Iterator<V> iterator2 = values.iterator();
        // Pairing stops at the shorter collection, e.g. three keys and two values give two
        // entries.
        while (iterator1.hasNext() && iterator2.hasNext()) {
            map.put(iterator1.next(), iterator2.next());
        }
        return map;
    }

    public static <T, V> V[] copy(T[] source, V[] dest) {

        // Exactly dest.length elements are copied, so source must hold at least that many.
        System.arraycopy(source, 0, dest, 0, dest.length);
        return dest;
    }


}
