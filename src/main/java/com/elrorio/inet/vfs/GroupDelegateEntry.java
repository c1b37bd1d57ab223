/*
 * Supplies an XML persistence delegate for Group. The delegate is told which two bean properties
 * to read and pass, in order, to Group's constructor. The property names are built once, when the
 * class loads, by running the char transforms at the bottom of the file.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

/**
 * Persistence delegate entry for {@link Group}.
 */
public final class GroupDelegateEntry implements DelegateEntry {

    /**
     * Built once at class load and shared. Note that getDelegate uses these entries in reverse
     * order.
     */
    private static final String[] strings = {
        decodeString(
            toKeyedChars("")
        ),
        decodeString(
            toKeyedChars("")
        )
    };

    public GroupDelegateEntry() {
        super();
    }

    public Class getSupportedClass() {
        return Group.class;
    }

    public PersistenceDelegate getDelegate() {
        // DefaultPersistenceDelegate writes the values of the named properties as the constructor
        // arguments, in array order, so strings[1] must match Group's first constructor parameter.
        return
            new DefaultPersistenceDelegate(
                new String[]{
                    strings[1],
                    strings[0]
                }
            );
    }

    private static char[] toKeyedChars(String s) {
        char[] sarray = s.toCharArray();

        if (sarray.length == 1) {
            sarray[0] ^= '3';
        }

        return sarray;
    }

    /**
     * XORs each char with a five-entry key chosen by position modulo five, then interns the
     * result. For example, index 7 uses keys[2].
     */
    private static String decodeString(char[] c) {
        char[] keys = {'8', 32, 'Z', 'r', '3'};

        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= keys[i % keys.length];
        }

        return new String(c).intern();
    }
}
