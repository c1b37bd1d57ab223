package com.elrorio.util;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties for one language: a tag (the language code; empty for the
 * default language) and the language's display name.
 */
public class TaggedProperties extends Properties {

    private final String tag;
    private final String displayName;

    /** Empty properties of the default language. */
    public TaggedProperties() {
        // The empty tag marks the default language.
        this("", "", null);
    }

    /**
     * @param properties the entries, copied
     */
    public TaggedProperties(String tag, String displayName, Properties properties) {
        Assert.notNull(tag);
        Assert.notNull(displayName);
        this.tag = tag;
        this.displayName = displayName;
        if (properties != null) {
            // Only this map's own entries are copied, not the source's defaults.
            putAll(properties);
        }
    }

    /** A copy. */
    public TaggedProperties(TaggedProperties other) {
        this(other.tag, other.displayName, other);
        // The defaults object is shared, not copied: a change to it shows in both.
        setDefaults(other.defaults);
    }

    /** The entries of the bundle, tagged with its locale's language. */
    public TaggedProperties(ResourceBundle bundle) {
        this(language(bundle), displayName(bundle), null);
        // getKeys also gives the keys of the parent bundles, so their entries are copied too.
        for (Enumeration keys = bundle.getKeys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            Object value = bundle.getObject(key);
            // Values that are not strings are skipped, since getProperty returns null for them.
            if (value instanceof String) {
                put(key, value);
            }
        }
    }

    private static String language(ResourceBundle bundle) {
        Locale locale = bundle.getLocale();
        // A bundle whose locale has no language, like the base bundle, gets the empty, default
        // tag.
        return locale == null ? "" : locale.getLanguage();
    }

    private static String displayName(ResourceBundle bundle) {
        Locale locale = bundle.getLocale();
        return locale == null ? "" : locale.getDisplayName();
    }

    public String getTag() {
        return tag;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The properties that a key absent here is looked up in. */
    public void setDefaults(Properties defaults) {
        // Sets the inherited Properties field; null means no defaults.
        this.defaults = defaults;
    }

    /** A resource bundle that looks its keys up here (defaults included). */
    public ResourceBundle asResourceBundle() {
        return new ResourceBundle() {
            protected Object handleGetObject(String key) {
                // getProperty also looks in the defaults; a null result makes the bundle's
                // getString throw MissingResourceException.
                return getProperty(key);
            }

            public Enumeration getKeys() {
                // propertyNames includes the keys of the defaults.
                return propertyNames();
            }
        };
    }

    /** Orders properties by their tags. */
    public static class TagComparator implements Comparator {
        public int compare(Object a, Object b) {
            // The empty tag sorts first; objects of another class throw ClassCastException.
            return ((TaggedProperties) a).getTag().compareTo(((TaggedProperties) b).getTag());
        }
    }
}
