/*
 * Fixed set of seven tag constants, each wrapping one string value. fromValue maps a string back
 * to a constant. equality and hashing use only that value.
 */
package com.elrorio.inet;

public final class ProtocolTag {
	public static final ProtocolTag FIRST = new ProtocolTag("");
	public static final ProtocolTag SECOND = new ProtocolTag("");
	public static final ProtocolTag THIRD = new ProtocolTag("");
	public static final ProtocolTag FOURTH = new ProtocolTag("");
	public static final ProtocolTag FIFTH = new ProtocolTag("");
	public static final ProtocolTag SIXTH = new ProtocolTag("");
	public static final ProtocolTag SEVENTH = new ProtocolTag(xorDecode(toXorChars("")));

	/**
	 * Compares the argument against each constant's value in declaration order and returns the
	 * first match. null never matches, because equals(null) is false, so it ends in
	 * IllegalArgumentException like any unknown value.
	 */
	public static ProtocolTag fromValue(String value) {
		if (FIRST.value.equals(value)) {
			return FIRST;
		}
		if (SECOND.value.equals(value)) {
			return SECOND;
		}
		if (THIRD.value.equals(value)) {
			return THIRD;
		}
		if (FOURTH.value.equals(value)) {
			return FOURTH;
		}
		if (FIFTH.value.equals(value)) {
			return FIFTH;
		}
		if (SIXTH.value.equals(value)) {
			return SIXTH;
		}
		if (SEVENTH.value.equals(value)) {
			return SEVENTH;
		}
		throw new IllegalArgumentException(unknownTagMessage);
	}

	/**
	 * The constructor is private, so the constants above are the only instances.
	 */
	private ProtocolTag(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		// Requires exactly the same class rather than instanceof before comparing the values.
		if (other == null || !getClass().equals(other.getClass())) {
			return false;
		}

		ProtocolTag that = (ProtocolTag) other;
		return value.equals(that.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	private final String value;
	private static final String unknownTagMessage = xorDecode(toXorChars(""));
	private static char[] toXorChars(String s){char[] chars=s.toCharArray();if(chars.length == 1){chars[0]^=11;}return chars;}
	private static String xorDecode(char chars[]){for(int i=0,l=chars.length;i<l;i++){chars[i]^=(i%5)==0?56:(i%5)==1?3:(i%5)==2?72:(i%5)==3?9:11;}return new String(chars).intern();}
}
