/*
 * Supplies a DefaultPersistenceDelegate for Account to the XML serialization framework. java.beans
 * encoding then rebuilds an Account by passing five property values to a constructor. The property
 * names sit in a static array that is filled when the class loads, with each literal passed
 * through the two private XOR helpers.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public final class AccountDelegateEntry implements DelegateEntry {

    public Class getSupportedClass() {
        return Account.class;
    }

    public PersistenceDelegate getDelegate() {
        // Takes the names in the order 4, 2, 3, 1, 0, and that order must match the parameter
        // order of Account's constructor.
        return new DefaultPersistenceDelegate(new String[] {names[4], names[2], names[3], names[1], names[0]});
    }

    private static final String[] names;

    static {
        names = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
        };
    }


    private static char[] toXorChars(String orig) {
        char[] res = orig.toCharArray();
        if (res.length == 1) {
            res[0] ^= 38;
        }
        return res;
    }

    /**
     * XORs each character in place with one of five values picked by its index modulo 5, then
     * interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            char filler;
            switch (i%5) {
            case 0: filler = 37; break;
            case 1: filler = 77; break;
            case 2: filler = 114; break;
            case 3: filler = 96; break;
            default: filler = 38; break;
            }
            chars[i] = (char) (chars[i] ^ filler);
        }
        return new String(chars).intern();
    }
}
