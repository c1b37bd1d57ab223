package com.elrorio;

import java.math.BigInteger;

/**
 * An RSA key written as text: the exponent and the modulus in decimal,
 * parted by {@link #SEPARATOR}.
 */
public abstract class RsaKey {

	public static final String SEPARATOR = ",";

	private final String value;

	protected RsaKey(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public BigInteger getExponent() {
		// "65537,3233" gives exponent 65537 and modulus 3233; without a comma this throws
		// StringIndexOutOfBoundsException.
		return new BigInteger(value.substring(0, value.indexOf(SEPARATOR)));
	}

	public BigInteger getModulus() {
		return new BigInteger(value.substring(value.indexOf(SEPARATOR) + SEPARATOR.length()));
	}
}
