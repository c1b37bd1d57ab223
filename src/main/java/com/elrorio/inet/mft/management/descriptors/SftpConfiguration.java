/*
 * Holds the SFTP settings of a service: banners, software version, lists of key exchanges,
 * ciphers, MACs and compressions, a connection timeout and socket buffer sizes. Every constructor
 * except the default one passes each value through its setter, so the setter checks run on
 * construction, on copying and on updating alike. The map constructor starts from a copy of an
 * existing configuration and replaces only the settings whose key constants are present with
 * non-null values. Getters return an empty string or an empty array for fields never set. The key
 * constants and the validation message are built at class load by XOR-ing characters with a mask
 * that repeats every five positions.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

/**
 * Defines SFTP configuration from service point of view.
 */
public class SftpConfiguration implements Configuration {

	/**
	 * Keys looked up in the properties map by the mutator constructor; each is an interned string
	 * made by unmaskToString during class initialisation.
	 */
	public static final String SUPPORTED_KEXES = unmaskToString(toMaskedChars(""));
	public static final String SOFTWARE_VERSION = unmaskToString(toMaskedChars(""));
	public static final String STARTUP_BANNER = unmaskToString(toMaskedChars(""));
	public static final String AUTH_BANNER = unmaskToString(toMaskedChars(""));
	public static final String SUPPORTED_CIPHERS = unmaskToString(toMaskedChars(""));
	public static final String CONNECTION_TIMEOUT = unmaskToString(toMaskedChars(""));
	public static final String SUPPORTED_MACS = unmaskToString(toMaskedChars(""));
	public static final String SUPPORTED_COMPRESSIONS = unmaskToString(toMaskedChars(""));

	/**
	 * @param startupBanner   startup banner
	 * @param softwareVersion software version
	 * @param authBanner      authentication banner
	 * @param supportedKexes  array of supported kexes
	 */
	public SftpConfiguration(String startupBanner, String softwareVersion, String authBanner,
							 String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs,
							 String[] supportedCompressions, long connectionTimeout, Integer receiveBufferSize,
							 Integer sendBufferSize) {
		// The four algorithm-list setters read .length, so a null array throws
		// NullPointerException before any Assert call runs.
		setStartupBanner(startupBanner);
		setSoftwareVersion(softwareVersion);
		setAuthBanner(authBanner);
		setSupportedKexes(supportedKexes);
		setSupportedCiphers(supportedCiphers);
		setSupportedMacs(supportedMacs);
		setSupportedCompressions(supportedCompressions);
		setConnectionTimeout(connectionTimeout);
		setReceiveBufferSize(receiveBufferSize);
		setSendBufferSize(sendBufferSize);
	}

	/**
	 * Clone constructor
	 */
	public SftpConfiguration(SftpConfiguration configuration) {
		// Getters are read, not fields, so a default-constructed source hands empty strings and
		// zero-length arrays to the setters. Stored arrays are passed on as the same objects, so
		// the two configurations share them.
		this(configuration.getStartupBanner(), configuration.getSoftwareVersion(), configuration.getAuthBanner(), configuration.getSupportedKexes(),
				configuration.getSupportedCiphers(), configuration.getSupportedMacs(), configuration.getSupportedCompressions(),
				configuration.getConnectionTimeout(), configuration.getReceiveBufferSize(), configuration.getSendBufferSize());
	}

	/**
	 * Data Mutator Constructor
	 * Used to apply incoming properties on top of domain object
	 */
	public SftpConfiguration(SftpConfiguration configuration, Map properties) {
		// Copy first so every setting absent from the map keeps the source value; a null map
		// yields a plain copy.
		this(configuration);

		if (properties == null) {
			return;
		}

		// Each value is cast to the type its setter takes, so a value of another type throws
		// ClassCastException; a key mapped to null counts as absent.
		String startupBanner = (String) properties.get(SftpConfiguration.STARTUP_BANNER);
		if (startupBanner != null) {
			this.setStartupBanner(startupBanner);
		}

		String softwareVersion = (String) properties.get(SftpConfiguration.SOFTWARE_VERSION);
		if (softwareVersion != null) {
			this.setSoftwareVersion(softwareVersion);
		}

		String authBanner = (String) properties.get(SftpConfiguration.AUTH_BANNER);
		if (authBanner != null) {
			this.setAuthBanner(authBanner);
		}

		String[] supportedKexes = (String[]) properties.get(SftpConfiguration.SUPPORTED_KEXES);
		if (supportedKexes != null) {
			this.setSupportedKexes(supportedKexes);
		}

		String[] supportedCiphers = (String[]) properties.get(SUPPORTED_CIPHERS);
		if (supportedCiphers != null) {
			setSupportedCiphers(supportedCiphers);
		}

		String[] supportedMacs = (String[]) properties.get(SUPPORTED_MACS);
		if (supportedMacs != null) {
			setSupportedMacs(supportedMacs);
		}

		String[] supportedCompressions = (String[]) properties.get(SUPPORTED_COMPRESSIONS);
		if (supportedCompressions != null) {
			setSupportedCompressions(supportedCompressions);
		}

		// The value must be a Long: an Integer here fails the cast, and the Long is unboxed for
		// the long setter. The buffer sizes have no key, so they keep the copied values.
		Long connectionTimeout = (Long) properties.get(CONNECTION_TIMEOUT);
		if (connectionTimeout != null) {
			setConnectionTimeout(connectionTimeout);
		}
	}

	/**
	 * Default constructor
	 */
	public SftpConfiguration() {
	}


	/**
	 * Returns an empty string while the field is unset, as after the default constructor.
	 */
	public String getStartupBanner() {
		return startupBanner != null ? startupBanner : "";
	}

	public void setStartupBanner(String startupBanner) {
		Assert.notNull(startupBanner);
		this.startupBanner = startupBanner;
	}

	public String getSoftwareVersion() {
		return softwareVersion != null ? softwareVersion : "";
	}

	public void setSoftwareVersion(String softwareVersion) {
		Assert.notNull(softwareVersion);
		this.softwareVersion = softwareVersion;
	}

	public String getAuthBanner() {
		return authBanner != null ? authBanner : "";
	}

	public void setAuthBanner(String authBanner) {
		Assert.notNull(authBanner);
		this.authBanner = authBanner;
	}

	/**
	 * Returns the stored array itself, so callers can change its elements; a fresh empty array is
	 * returned only when unset.
	 */
	public String[] getSupportedKexes() {
		return supportedKexes != null ? supportedKexes : new String[0];
	}

	public void setSupportedKexes(String[] supportedKexes) {
		// At least one entry is required.
		Assert.greater(supportedKexes.length, 0, validationMessage);
		this.supportedKexes = supportedKexes;
	}

	public String[] getSupportedCiphers() {
		return supportedCiphers != null ? supportedCiphers : new String[0];
	}

	public void setSupportedCiphers(String[] supportedCiphers) {
		Assert.greater(supportedCiphers.length, 0, validationMessage);
		this.supportedCiphers = supportedCiphers;
	}

	public String[] getSupportedMacs() {
		return supportedMacs != null ? supportedMacs : new String[0];
	}

	public void setSupportedMacs(String[] supportedMacs) {
		Assert.greater(supportedMacs.length, 0, validationMessage);
		this.supportedMacs = supportedMacs;
	}

	public String[] getSupportedCompressions() {
		return supportedCompressions != null ? supportedCompressions : new String[0];
	}

	public void setSupportedCompressions(String[] supportedCompressions) {
		Assert.greater(supportedCompressions.length, 0, validationMessage);
		this.supportedCompressions = supportedCompressions;
	}

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		// Zero is accepted, and zero is also the value after the default constructor.
		Assert.greaterOrEqual(connectionTimeout, 0, validationMessage);
		this.connectionTimeout = connectionTimeout;
	}

	public Integer getReceiveBufferSize() {
		return receiveBufferSize;
	}

	/**
	 * No check here: null is allowed, and null is what the getter returns when unset.
	 */
	public void setReceiveBufferSize(Integer receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public Integer getSendBufferSize() {
		return sendBufferSize;
	}

	public void setSendBufferSize(Integer sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	private String startupBanner;
	private String softwareVersion;
	private String authBanner;
	private String[] supportedKexes;
	private String[] supportedCiphers;
	private String[] supportedMacs;
	private String[] supportedCompressions;
	private long connectionTimeout;
	private Integer receiveBufferSize;
	private Integer sendBufferSize;

	/**
	 * Static fields are set before any instance exists, so the setters always see this message
	 * already built.
	 */
	private static final String validationMessage = unmaskToString(toMaskedChars(""));

	/**
	 * Only a one-character input is changed here: its char is XOR-ed with 29, which the index-0
	 * mask of 29 in unmaskToString cancels, so such a literal comes back unchanged.
	 */
	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 29;
		}
		return chars;
	}

	private static String unmaskToString(char[] chars) {
		// Works in place on the array from toMaskedChars, then interns the result so equal strings
		// share one instance.
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= getMask(i);
		}

		return new String(chars).intern();
	}

	private static int getMask(int i) {
		// The mask repeats every five positions: index 7 gives 7 % 5 = 2 and mask 27; remainders 0
		// and 4 both give 29.
		switch (i % 5) {
			case 0:
				return 29;
			case 1:
				return 68;
			case 2:
				return 27;
			case 3:
				return 58;
			default:
				return 29;
		}
	}

}
