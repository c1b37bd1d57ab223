/*
 * Holds a key and a value for one token: parse reads a key prefix and a value out of a string at a
 * given position, and setValue reshapes the value according to the key. Keys are compared by
 * reference, so the branches depend on the key being an interned string.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

class KeyValueToken {
	
	private String key;
	private String value;
	private static final String LABELS[] = new String[] {
		fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") ), fromXorChars( toXorChars("") )
																 };

	/**
	 * The prefixes are tried in order and the first match is taken; i then moves past the key, and
	 * the value is the substring up to the index found by the second search.
	 */
	public static KeyValueToken parse(String s, int i) {
		Assert.notNull(s);
		Assert.inRangeInclusive(i, 0L, s.length(), LABELS[3]);
		Assert.less(i, s.indexOf("", i), LABELS[2]);
		String key = "";
		String suffix = "";
		if ( s.startsWith("", i) ) {
			key = "";
		} else if ( s.startsWith("", i) ) {
			key = "";
		} else if ( s.startsWith("", i) ) {
			key = "";
		} else if ( s.startsWith("", i) ) {
			key = "";
		} else if ( s.startsWith("", i) ) {
			key = "";
		} else if ( s.startsWith(LABELS[1], i) ) {
			key = LABELS[1];
		}
		i += key.length();
		int j = s.indexOf("", i);
		String value = s.substring(i, j);
		return new KeyValueToken(key, value);
	}

	public KeyValueToken(String key, String value) {
		Assert.notNull(key);
		Assert.notNull(value);
		this.key = key;
		setValue(value);
	}

	/**
	 * Stores the decimal text of the number, e.g. 42 becomes "42", before setValue handles it.
	 */
	public KeyValueToken(String key, long value) {
		this(key, Long.toString(value));
	}

	public KeyValueToken(String s) {
		this(s, "");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A tab anywhere in the value fails the assertion. Keys are compared with ==, so a key built
	 * at runtime falls to the numeric branch even when its text matches a label. For the LABELS[1]
	 * key only the first three chars are kept, and a shorter value throws
	 * StringIndexOutOfBoundsException. Numeric keys go through Long.valueOf, so "007" is stored as
	 * "7" and non-numbers throw NumberFormatException.
	 */
	public void setValue(String s) {
		Assert.isTrue(s.indexOf("\t") == -1, LABELS[0]);
		if ( key != "" && key != "" ) {
			if ( key == LABELS[1] ) {
				value = s.substring(0, 3);
			} else if ( key == "" ) {
				value = s;
			} else {
				Long l = Long.valueOf(s);
				value = l.toString();
			}
		} else {
			value = "";
		}
	}

	@Override
	public String toString() {
		// Key directly followed by value, with no separator added between them.
		return key + value + "";
	}
	
    private static char[] toXorChars( String source ) {
        char[] xorChars = source.toCharArray();
        if(xorChars.length == 1)
            xorChars[0] ^= 'T';

        return xorChars;
    }

    /**
     * XORs each char in place with one of five constants cycling by index mod 5 and returns the
     * interned string, which is what lets the == key checks match.
     */
    private static String fromXorChars( char[] chars ) {
    	int i = 0;
    	for(int n = chars.length; n > i; i++) {
    		char c = chars[i];
            int j;
            switch(i % 5) {    			
            case 0:
            	j = 67;
            	break;
            case 1:
            	j = 97;
            	break;
            case 2:
            	j = 23;
            	break;
            case 3:
            	j = 18;
            	break;
            default:
            	j = 84;
            	break;
            }
    		chars[i] = (char)( c ^ j );
    	}
    	return new String( chars ).intern();
    }

}
