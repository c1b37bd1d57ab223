/*
 * Holds the WebDAV settings of a service: translation sets, a logo image, a redirection URL and
 * three display flags. The full and clone constructors pass every value through its setter, and
 * getters fall back to empty values for fields never set. correctLanguages adds entries from a
 * substitution set to each translation set, choosing the keys with Algorithms.difference. LOGO_PIC
 * is an interned string built at class load by XOR-ing characters with a mask that repeats every
 * five positions.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Set;

/**
 * Defines WEBDAV configuration from service point of view.
 */
public class WebDavConfiguration implements Configuration {

	public static final String LOGO_PIC = unmaskToString(toMaskedChars(""));
	/**
	 * @param languages       available languages
	 * @param logo            logo picture
	 * @param appletAllowed   applet running flag
	 */
	public WebDavConfiguration(TaggedProperties[] languages, ByteArrayShell logo,
							   boolean appletAllowed, String redirectionUrl,
							   boolean showLoginInfo,
							   boolean showAccountLink) {
		setLanguages(languages);
		setLogo(logo);
		setAppletAllowed(appletAllowed);
		setRedirectionUrl(redirectionUrl);
		setShowLoginInfo(showLoginInfo);
		setShowAccountLink(showAccountLink);
	}

	/**
	 * Clone constructor
	 */
	public WebDavConfiguration(WebDavConfiguration configuration) {
		// A missing logo becomes an empty byte array in a new ByteArrayShell, which passes
		// setLogo's non-null check. The languages array is passed on as the same object, so both
		// configurations share it and its TaggedProperties.
		this(configuration.getLanguages(), new ByteArrayShell(configuration.getLogoBytes()), configuration.getAppletAllowed(), configuration.getRedirectionUrl(),
				configuration.getShowLoginInfo(), configuration.getShowAccountLink());
	}

	/**
	 * Default constructor
	 */
	public WebDavConfiguration() {
		// Only these two flags start true; showAccountLink stays false and the object fields stay
		// null until set.
		appletAllowed = true;
		showLoginInfo = true;
	}


	public TaggedProperties[] getLanguages() {
		return languages != null ? languages : new TaggedProperties[0];
	}

	public void setLanguages(TaggedProperties[] languages) {
		Assert.notNull(languages);
		this.languages = languages;
	}

	public ByteArrayShell getLogo() {
		return logo;
	}

	/**
	 * Gives an empty array when no logo is set, whereas getLogo gives null then.
	 */
	public byte[] getLogoBytes() {
		return logo != null ? logo.toByteArray() : new byte[0];
	}

	public void setLogo(ByteArrayShell logo) {
		Assert.notNull(logo);
		this.logo = logo;
	}

	public boolean getAppletAllowed() {
		return appletAllowed;
	}

	public void setAppletAllowed(boolean appletAllowed) {
		this.appletAllowed = appletAllowed;
	}

	public String getRedirectionUrl() {
		return redirectionUrl != null ? redirectionUrl : "";
	}

	public void setRedirectionUrl(String redirectionUrl) {
		Assert.notNull(redirectionUrl);
		this.redirectionUrl = redirectionUrl;
	}

	public boolean getShowLoginInfo() {
		return showLoginInfo;
	}

	public void setShowLoginInfo(boolean showLoginInfo) {
		this.showLoginInfo = showLoginInfo;
	}

	public boolean getShowAccountLink() {
		return showAccountLink;
	}

	public void setShowAccountLink(boolean showAccountLink) {
		this.showAccountLink = showAccountLink;
	}

	/**
	 * Properties may substitute at runtime. So to keep translations valid
	 * we are doing check here
	 *
	 * @param properties substitution properties
	 */
	public void correctLanguages(TaggedProperties properties) {
		// Reads the languages field directly, not getLanguages, so calling this before
		// setLanguages throws NullPointerException.
		Set keys = properties.keySet();
		for (int i = 0; i < languages.length; i++) {
			TaggedProperties property = languages[i];
			// Each key that Algorithms.difference yields for the substitution keys against this
			// language's key set is put into that language in place, with the value from
			// properties.
			for (Object difference : Algorithms.difference(keys.iterator(), property.keySet(), new Equal())) {
				property.put(difference, properties.get(difference));
			}
		}
	}

	private TaggedProperties[] languages;
	private ByteArrayShell logo;
	private boolean appletAllowed;
	private String redirectionUrl;
	private boolean showLoginInfo;
	private boolean showAccountLink;

	/**
	 * A one-character input is XOR-ed with 40 here and with 66 at index 0 later, a net XOR of 40 ^
	 * 66 = 106.
	 */
	private static char[] toMaskedChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 40;
		}
		return chars;
	}

	private static String unmaskToString(char[] chars) {
		for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
			chars[i] ^= getMask(i);
		}

		return new String(chars).intern();
	}

	/**
	 * Indexes 3 and 8 select 20; index 4 falls to the default, 40.
	 */
	private static int getMask(int i) {
		switch (i % 5) {
			case 0:
				return 66;
			case 1:
				return 52;
			case 2:
				return 99;
			case 3:
				return 20;
			default:
				return 40;
		}
	}

}
