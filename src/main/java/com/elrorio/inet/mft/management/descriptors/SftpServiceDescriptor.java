package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

/**
 * Defines SFTP service properties
 */
public class SftpServiceDescriptor implements TransportServiceDescriptor {

	public static final int DEFAULT_PORT = 22;

	public static final String PWD_AND_PK_AUTH = unmaskToString(toMaskedChars(""));
	public static final String PASSWORD_AUTH = unmaskToString(toMaskedChars(""));
	public static final String PWD_OR_PK_AUTH = unmaskToString(toMaskedChars(""));
	public static final String PK_AUTH = unmaskToString(toMaskedChars(""));
	public static final String DEFAULT_AUTH = unmaskToString(toMaskedChars(""));

	public static final String[] SUPPORTED_TYPES = {
			DEFAULT_AUTH,
			PK_AUTH,
			PWD_OR_PK_AUTH,
			PWD_AND_PK_AUTH
	};

	/**
	 * Constructs instance of descriptor
	 *
	 * @param host               server host name
	 * @param port               server port
	 * @param authenticationType authentication type
	 */
	public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
		setHost(host);
		setPort(port);
		setAuthenticationType(authenticationType);
		setKeyAlias(keyAlias);
	}

	/**
	 * Constructs an empty not configured instance of descriptor
	 * to respect rules of bean implementation
	 */
	public SftpServiceDescriptor() {
	}


	/**
	 * @return server host name
	 */
	public String getHost() {
		return host != null ? host : messages[2];
	}

	/**
	 * Sets new server host name
	 *
	 * @param host server host name
	 */
	public void setHost(String host) {
		Assert.isValidString(host);
		this.host = host;
	}

	/**
	 * @return server port
	 */
	public int getPort() {
		return port > 0 ? port : DEFAULT_PORT;
	}

	/**
	 * Sets new server port
	 *
	 * @param port server port
	 */
	public void setPort(int port) {
		Assert.inRangeInclusive(port, 1, 65535, messages[1]);
		this.port = port;
	}

	/**
	 * @return authentication type
	 */
	public String getAuthenticationType() {
		return authenticationType != null ? authenticationType : DEFAULT_AUTH;
	}

	/**
	 * Sets new authentication type
	 *
	 * @param authenticationType one of the supported authentication types
	 */
	public void setAuthenticationType(String authenticationType) {
		Assert.isContained(authenticationType, SUPPORTED_TYPES, messages[1]);
		this.authenticationType = authenticationType;
	}

	/**
	 * @return authentication key alias
	 */
	public String getKeyAlias() {
		return keyAlias != null ? keyAlias : "";
	}

	/**
	 * Sets Alias for the Authentication Key
	 *
	 * @param keyAlias Authentication Key Alias
	 */
	public void setKeyAlias(String keyAlias) {
		Assert.isValidString(keyAlias);
		this.keyAlias = keyAlias;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SftpServiceDescriptor descriptor = (SftpServiceDescriptor) o;

		return InetTools.sameBinding(getHost(), getPort(), descriptor.getHost(), descriptor.getPort());
	}

	@Override
	public int hashCode() {
		return 31 * getHost().hashCode() +
				getPort();
	}

	@Override
	public String toString() {
		return messages[0];
	}

	private String host;
	private int port;
	private String authenticationType;
	private String keyAlias;

	private static final String [] messages = new String[] {
			unmaskToString(toMaskedChars("")),
			unmaskToString(toMaskedChars("")),
			unmaskToString(toMaskedChars(""))
	};

	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 65;
		}
		return chars;
	}

	private static String unmaskToString(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= getMask(i);
		}
		return new String(chars).intern();
	}

	private static int getMask(int i) {
		switch (i % 5) {
			case 0:
				return 124;
			case 1:
				return 14;
			case 2:
				return 88;
			case 3:
				return 33;
			default:
				return 65;
		}
	}

}
