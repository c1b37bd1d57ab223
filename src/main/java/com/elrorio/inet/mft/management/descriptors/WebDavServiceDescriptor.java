package com.elrorio.inet.mft.management.descriptors;

/**
 * Defines web service properties
 */
public class WebDavServiceDescriptor implements TransportServiceDescriptor {

	/**
	 * Constructs instance of descriptor
	 *
	 * @param httpAllowed  flag of HTTP transport modes
	 * @param httpsAllowed flag of HTTPS transport mode
	 */
	public WebDavServiceDescriptor(boolean httpAllowed, boolean httpsAllowed) {
		setHttpAllowed(httpAllowed);
		setHttpsAllowed(httpsAllowed);
	}

	/**
	 * Constructs an empty not configured instance of descriptor
	 * to respect rules of bean implementation
	 */
	public WebDavServiceDescriptor() {
	}


	/**
	 * @return HTTP transport mode flag
	 */
	public boolean getHttpAllowed() {
		return httpAllowed;
	}

	/**
	 * Allows/denies HTTP transport support
	 *
	 * @param httpAllowed allow - true deny - false
	 */
	public void setHttpAllowed(boolean httpAllowed) {
		this.httpAllowed = httpAllowed;
	}

	/**
	 * @return HTTPS transport mode flag
	 */
	public boolean getHttpsAllowed() {
		return httpsAllowed;
	}

	/**
	 * Allows/denies HTTPS transport support
	 *
	 * @param httpsAllowed allow - true, deny - false
	 */
	public void setHttpsAllowed(boolean httpsAllowed) {
		this.httpsAllowed = httpsAllowed;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WebDavServiceDescriptor)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return WebDavServiceDescriptor.class.hashCode();
	}

	@Override
	public String toString() {
		return description;
	}

	private boolean httpAllowed;
	private boolean httpsAllowed;

	private static final String description = unmaskToString(toMaskedChars(""));

	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 46;
		}
		return chars;
	}

	private static String unmaskToString(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= getMaskQ(i);
		}

		return new String(chars).intern();
	}

	private static int getMaskQ(int i) {
		switch (i % 5) {
			case 0:
				return 118;
			case 1:
				return 115;
			case 2:
				return 94;
			case 3:
				return 57;
			default:
				return 46;
		}
	}

}
