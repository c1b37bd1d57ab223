/*
 * String path helpers for the virtual file system, with '/' as the separator. resolve is the core:
 * it combines a base and a child into an absolute, normalised path with a '/' before every
 * component. It returns null when any component is invalid, and it turns backslashes in the child
 * into slashes first. parentOf and baseName normalise their input through resolve before splitting
 * it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility class for manipulating string paths.
 */
public final class PathUtils {

    public static String empty() {
        return "";
    }

    public static boolean isEmptyOrSeparator(String path) {
        return empty().equals(path) || separator().equals(path);
    }

    public static String currentDir() {
        return ".";
    }

    public static String obscured() {
        return obscuredText;
    }

    public static String separator() {
        return "/";
    }

    public static char separatorChar() {
        return '/';
    }

    /**
     * Normalises the path, drops its last component and rejoins the rest. For example, /a/b gives
     * /a, and /a gives the empty string, because joinList of an empty list is empty.
     */
    public static String parentOf(String path) {
        if (path.equals(empty())) {
            return empty();
        }
        List list = new ArrayList(Arrays.asList(splitPath(PathUtils.resolve(empty(), path))));
        if (list.size() > 0) {
            list.remove(list.size() - 1);
        }
        return joinList(list);
    }

    /**
     * An empty path or "/" gives the empty string; otherwise the result is the last component of
     * the normalised path, so /a/b gives b.
     */
    public static String baseName(String path) {
        if (path.equals(empty()) || path.equals(separator())) {
            return empty();
        }

        String[] split = splitPath(PathUtils.resolve(empty(), path));
        return split[split.length - 1];
    }

    /**
     * A valid name passes StringTools.isValidString and contains neither '/' nor a backslash.
     * applyPath uses this test on every component.
     */
    public static boolean isValidName(String name) {
        return StringTools.isValidString(name)
            && name.indexOf(separator()) < 0
            && name.indexOf(backslashText) < 0;
    }

    /**
     * Inserts a separator only when parent does not already end with one, and child is neither
     * checked nor normalised. join("/a","b") and join("/a/","b") both give /a/b.
     */
    public static String join(String parent, String child) {
        if (parent.endsWith(separator())) {
            return parent + child;
        } else {
            return parent + separatorChar() + child;
        }
    }

    /**
     * If both arguments are empty, or only the child is empty, the result is empty. The base is
     * normalised by a recursive call with an empty base, and the inner call stops at its own
     * empty-base check, so recursion is one level deep. An absolute child discards the base; a
     * relative child is applied on top of the base's components. Example: resolve("/a","./b")
     * gives /a/b, and resolve("/a","/c") gives /c.
     */
    public static String resolve(String base, String child) {
        if (base.equals(empty()) && child.equals(empty())) {
            return empty();
        }
        base = PathUtils.resolve(empty(), base);
        if (child.length() == 0) {
            return empty();
        }
        child = child.replace('\\', separatorChar());
        List resolved = isAbsolute(child) ? new LinkedList() : new LinkedList(Arrays.asList(splitPath(base)));
        resolved = applyPath(resolved, child);

        return resolved != null ? joinList(resolved) : null;
    }

    private static boolean isAbsolute(String path) {
        return path.startsWith(separator());
    }

    private static String[] splitPath(String path) {
        return StringTools.split(path, separator(), false);
    }

    /**
     * Walks the components left to right. An invalid component aborts with null. A component equal
     * to obscured() removes the last collected component and does nothing when none is left.
     * currentDir() is skipped, and anything else is appended. The list is changed in place.
     */
    private static List applyPath(List base, String path) {
        String[] comps = splitPath(path);

        for (int i = 0; i < comps.length; i++) {
            String comp = comps[i];
            if (!isValidName(comp)) {
                return null;
            } else if (obscured().equals(comp)) {
                if (base.size() > 0) {
                    base.remove(base.size() - 1);
                }
            } else if (!currentDir().equals(comp)) {
                base.add(comp);
            }
        }

        return base;
    }

    /**
     * Puts '/' before every component, so a non-empty list always yields a path starting with '/'.
     * An empty list yields the empty string rather than '/'.
     */
    private static String joinList(List list) {
        StringBuffer path = new StringBuffer(empty());
        for (int i = 0, size = list.size(); i < size; ++i) {
            path.append(separator());
            path.append(list.get(i));
        }

        return path.toString();
    }

    private PathUtils() {
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 11;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5 and
     * interns the result.
     */
    private static String fromXorChars(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 0x7d;
                    break;
                case 1:
                    c = 0x49;
                    break;
                case 2:
                    c = 0x57;
                    break;
                case 3:
                    c = 0x20;
                    break;
                default:
                    c = 11;
            }
            value[i] = (char) (value[i] ^ c);
        }
        return new String(value).intern();
    }

    private static final String dotText      = ".";
    private static final String emptyText    = "";
    private static final String slashText    = "/";
    private static final char   slashChar    = '/';
    private static final String backslashText = "\\";
    private static final String obscuredText = fromXorChars(toXorChars(""));
    private static final char   backslashChar = '\\';
}
