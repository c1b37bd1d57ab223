package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders locales by their display names, as the locale dialog lists them.
 */
final class LocaleComparator implements Comparator {

    /**
     * Both arguments are ignored.
     */
    LocaleComparator(AddLocaleAction action, Object unused) {
    }

    public int compare(Object first, Object second) {
        Locale a = (Locale) first;
        Locale b = (Locale) second;
        int order = a.getDisplayName().compareTo(b.getDisplayName());
        // Ties on display name fall back to toString, so distinct locales never compare equal in
        // sorted sets.
        return order != 0 ? order : a.toString().compareTo(b.toString());
    }
}
