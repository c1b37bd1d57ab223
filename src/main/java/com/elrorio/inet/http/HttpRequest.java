/*
 * Builds a single HTTP request on top of MimeEntity, keeping the method, URL, version, optional
 * proxy and credentials, and two collections of name/value data. The constructor and the URL and
 * proxy setters recompute the header named by strings2[1] through updateHost, which parses
 * effectiveUrl. Entries are rendered by the protected builders: buildRequestLine puts them into
 * the request target for the method in strings2[9], and buildFormBody makes a body for the method
 * in strings2[4]. Both pass text through encodeValue, which uses either URLEncoder or escapeTable
 * looked up by UTF-8 byte value. serialize fills in body, length, proxy and connection-style
 * headers from strings2 before handing off to MimeEntity.serialize. The strings2 and escapeTable
 * constants are built when the class loads, by stringToChars and decodeString.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * HttpRequest represents a single Http request.
 */
public class HttpRequest extends MimeEntity implements Serializable {
	private static final byte carriageReturn = (byte) 13;

	private static final byte lineFeed = (byte) 10;

	/**
	 * Parameter name to value map that feeds the header named by strings2[20]. Hashtable rejects
	 * null names and values, so addParameter throws NullPointerException before the header is
	 * touched if either is null.
	 */
	private Hashtable parameters;

	/**
	 * NameValuePair entries in insertion order, with duplicate names allowed through addEntry.
	 * buildRequestLine reads them into the URL for one method, and buildFormBody reads them into
	 * the body for another.
	 */
	private Vector entries;

	/**
	 * Always stored upper-cased by the constructor and setMethod. Later code compares it with
	 * strings2 constants using case-sensitive equals, so the stored case decides which
	 * request-line, body and header branches run.
	 */
	private String method;

	/**
	 * The URL exactly as the caller gave it. effectiveUrl derives the proxy-adjusted form from it
	 * on demand, so changing it only requires updateHost to run again.
	 */
	private String url;

	/**
	 * Only stored and returned here. Neither the request line nor any header built in this class
	 * reads it.
	 */
	private int proxyPort;

	/**
	 * A non-null value switches several paths. effectiveUrl may rewrite the URL, buildRequestLine
	 * emits the full URL string instead of path and query, and serialize adds proxy authorization
	 * and the strings2[3] header instead of the strings2[6] header.
	 */
	private String proxy;

	/**
	 * Read only by addProxyAuth, and only when a proxy is set. A null value means no proxy
	 * authorization header is added.
	 */
	private String username;

	/**
	 * Paired with username in addProxyAuth. If it is null while username is not, string
	 * concatenation turns it into the text "null" before encoding.
	 */
	private String password;

	/**
	 * Appended after strings2[16] at the end of every request line buildRequestLine returns. It
	 * starts as strings2[10] and is never checked, so a null version ends up as the text "null".
	 */
	private String version;

	/**
	 * True by default. It selects the escapeTable path in encodeValue; when false, URLEncoder does
	 * the encoding.
	 */
	private boolean encoding;

	/**
	 * Looked up by byte value in encodeValue. Direct lookups use indexes 0 to 0x7F, two-byte
	 * lookups use 0xC0–0xDF and 0x80–0xBF, and three-byte lookups use 0xE0–0xEF and 0x80–0xBF, so
	 * the table must reach at least index 0xEF.
	 */
	static final String escapeTable[];

	/**
	 * Header names, header values, method names and request-line pieces, all used by fixed index
	 * throughout the class. Reordering or removing an element changes what every later index
	 * refers to. The array is filled during class initialisation, before the static block below
	 * runs.
	 */
	private static final String strings2[] = {
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
			com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")) };

	static {
		// Runs after the strings2 initializer because static initializers execute in textual
		// order. Both arrays are complete before any constructor can run.
		escapeTable = new String[] {
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")),
				com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")), com.elrorio.inet.http.HttpRequest.decodeString(com.elrorio.inet.http.HttpRequest.stringToChars("")) };
	}

	/**
	 * Delegates with strings2[9] as the method. That is the same constant that makes
	 * buildRequestLine copy entries into the URL, so a request built this way carries its entries
	 * in the request target.
	 */
	public HttpRequest(String url) throws HttpException {
		// Passing the constant through the two-argument constructor means it is upper-cased like
		// any caller-supplied method.
		this(url, com.elrorio.inet.http.HttpRequest.strings2[9]);
	}

	public HttpRequest(String url, String method) throws HttpException {
		// Both collections are created before setUrl, so nothing that runs during construction
		// sees them as null.
		this.parameters = new Hashtable();
		this.entries = new Vector();
		this.method = com.elrorio.inet.http.HttpRequest.strings2[9];
		this.version = com.elrorio.inet.http.HttpRequest.strings2[10];
		this.encoding = true;
		// Overwrites the default assigned just above. A null method throws NullPointerException
		// here, before any header exists.
		this.method = method.toUpperCase();
		try {
			// setUrl swallows its own parse and header failures. The explicit parse and the
			// updateHost call below let a malformed URL reach the caller as an HttpException.
			setUrl(url);
			// Sets the header named strings2[12] once per request, replacing any existing header
			// of that name.
			setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[12], com.elrorio.inet.http.HttpRequest.strings2[11]);
			// The parser object is discarded. Constructing it only matters for the
			// MalformedURLException it can throw.
			new URLParser(url);
			// Called again even though setUrl already ran it, because here a failure propagates
			// and is wrapped, while in setUrl it is ignored.
			updateHost();
		} catch (MalformedURLException ex) {
			throw new HttpException(ex.getMessage(), ex);
		} catch (CookieException ex) {
			throw new HttpException(ex.getMessage(), ex);
		}
	}

	/**
	 * Sets the proxy host
	 *
	 * @param proxy The proxy hostname or IP address.
	 */
	public void setProxy(String proxy) {
		// Holds the lock so that the proxy change and the header recompute appear together to
		// other synchronized methods.
		synchronized (this) {
			// effectiveUrl depends on this field, so the header derived by updateHost has to be
			// rebuilt after it changes.
			this.proxy = proxy;
			try {
				// If recomputing fails, the exception is dropped and the header keeps its previous
				// value.
				updateHost();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the proxy host
	 *
	 * @return The proxy hostname or IP address.
	 */
	public String getProxy() {
		return this.proxy;
	}

	/**
	 * Sets the port for the proxy.
	 *
	 * @param port The proxy port.
	 */
	public void setProxyPort(int port) {
		// Not synchronized and not used to build anything in this class.
		this.proxyPort = port;
	}

	/**
	 * Returns the proxy port.
	 *
	 * @return the port
	 */
	public int getProxyPort() {
		return this.proxyPort;
	}

	/**
	 * Returns the proxy username.
	 *
	 * @return The proxy username.
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * Sets proxy credentials.
	 *
	 * @param username The proxy username.
	 * @param password The proxy password.
	 */
	public void setCredentials(String username, String password) {
		// Both fields change under one lock, so a synchronized reader never sees a new username
		// with an old password.
		synchronized (this) {
			this.username = username;
			this.password = password;
		}
	}

	/**
	 * Attaches a single parameter to the request.
	 *
	 * @param name  The name of the parameter.
	 * @param value The value of the parameter.
	 */
	public void addParameter(String name, String value) {
		// Snapshot of a shared flag. When it is set, the loop below stops after the first pair, so
		// the header lists only one parameter.
		boolean breakLoops = com.elrorio.inet.http.HttpException.breakLoops;
		// Adding a name that already exists replaces its value. The header is then rebuilt from
		// the whole map, not appended to.
		parameters.put(name, value);
		try {
			ContentHeader header = new ContentHeader();
			header.setName(com.elrorio.inet.http.HttpRequest.strings2[20]);
			// Hashtable key order is unspecified, so pairs in the header may not follow insertion
			// order.
			Enumeration enumeration = parameters.keys();
			StringBuffer buffer = new StringBuffer();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				String val = (String) parameters.get(key);
				// Each pair is written as key, the literal in the code, and value. strings2[19]
				// goes only between pairs, so there is no trailing separator.
				buffer.append(key);
				buffer.append("");
				buffer.append(val);
				if (enumeration.hasMoreElements()) {
					buffer.append(com.elrorio.inet.http.HttpRequest.strings2[19]);
				}
				if (breakLoops) {
					break;
				}
			}
			header.setValue(buffer.toString());
			// Replaces any earlier parameter header, so the header always reflects the current
			// map.
			setHeader(header);
		} catch (Exception exception) {
			// Failures are printed and swallowed. The parameter stays in the map even if the
			// header could not be built.
			exception.printStackTrace();
		}
	}

	/**
	 * Adds an individual header to the request.
	 *
	 * @param header The header to add.
	 */
	@Override
	public void addHeader(ContentHeader header) {
		// Every header added or set through this class has folding turned off before MimeEntity
		// stores it.
		header.setFoldingEnabled(false);
		super.addHeader(header);
	}

	/**
	 * Adds an individual header to the request.
	 *
	 * @param name  the name of the Header to add.
	 * @param value the value of the Header to add.
	 * @throws CookieException Thrown if the header could not be created.
	 */
	@Override
	public void addHeaderValue(String name, String value) throws CookieException {
		// A CookieException from the ContentHeader constructor propagates, and nothing is stored
		// in that case.
		ContentHeader header = new ContentHeader(name, value);
		header.setFoldingEnabled(false);
		// Calls the superclass directly because folding is already disabled, so going through this
		// class's addHeader would repeat that step.
		super.addHeader(header);
	}

	/**
	 * Replaces an existing header the request with the new header.
	 *
	 * @param header The header to set.
	 */
	@Override
	public void setHeader(ContentHeader header) {
		header.setFoldingEnabled(false);
		super.setHeader(header);
	}

	/**
	 * Replaces an existing Header in the message with the new header.
	 *
	 * @param name  the name of the Header to add.
	 * @param value the value of the Header to add.
	 * @throws CookieException Thrown if the header could not be created.
	 */
	@Override
	public void setHeaderValue(String name, String value) throws CookieException {
		// Builds a new ContentHeader and lets the superclass replace any header of the same name.
		// Construction failures propagate as CookieException.
		ContentHeader header = new ContentHeader(name, value);
		header.setFoldingEnabled(false);
		super.setHeader(header);
	}

	/**
	 * Adds a POST entry to the body of the request.
	 *
	 * @param entry The entry to be added.
	 */
	public void addEntry(NameValuePair entry) {
		// Appends without checking names, so repeated names produce repeated pairs when the
		// entries are rendered.
		entries.add(entry);
	}

	/**
	 * Replaces every entry having the same name, or adds the entry if none has.
	 *
	 * @param entry The entry to set.
	 */
	public void replaceEntry(NameValuePair entry) {
		// When this shared flag is set, only index 0 is examined. A match elsewhere is then
		// missed, and the entry is appended instead.
		boolean breakLoops = com.elrorio.inet.http.HttpException.breakLoops;
		String name = entry.getName();
		boolean found = false;
		// The loop does not stop at the first match, so every entry with this name is replaced.
		// For example, [a=1, b=2, a=3] followed by replaceEntry(a=9) gives [a=9, b=2, a=9], with
		// both slots holding the same object.
		for (int i = 0; i < entries.size(); i++) {
			// Stored names are dereferenced, so every entry already in the list must have a
			// non-null name.
			if (((NameValuePair) entries.get(i)).getName().equals(name)) {
				entries.set(i, entry);
				found = true;
			}
			if (breakLoops) {
				break;
			}
		}
		// The new entry is appended only if no existing entry had the same name.
		if (!found) {
			addEntry(entry);
		}
	}

	/**
	 * Sets an entry, replacing entries with the same name.
	 *
	 * @param name  The name of the entry.
	 * @param value The value of the entry.
	 */
	public void setEntry(String name, String value) {
		// Goes through replaceEntry, so existing entries with this name are overwritten rather
		// than duplicated.
		replaceEntry(new NameValuePair(name, value));
	}

	/**
	 * Adds an entry.
	 *
	 * @param name  The name of the entry.
	 * @param value The value of the entry.
	 */
	public void addEntry(String name, String value) {
		addEntry(new NameValuePair(name, value));
	}

	/**
	 * Removes all POST entries from the request.
	 */
	public void clearEntries() {
		// Takes effect the next time buildRequestLine or buildFormBody runs. Headers already set
		// from an earlier serialize are left as they were.
		entries.clear();
	}

	/**
	 * Removes all parameters from the request.
	 */
	public void clearParameters() {
		// Empties only the map. The strings2[20] header keeps its last value until addParameter
		// rebuilds it.
		parameters.clear();
	}

	/**
	 * Returns an Enumeration containing NameValuePair's.
	 *
	 * @return An Enumeration containing NameValuePair's.
	 */
	public Enumeration getEntries() {
		// Vector.elements enumerates the live list, not a copy, so later additions and removals
		// can show up in it.
		return entries.elements();
	}

	/**
	 * Sets HTTP Basic authorization.
	 *
	 * @param user     The username.
	 * @param password The password.
	 * @throws HttpException Thrown if the header could not be created.
	 */
	public void setBasicAuth(String user, String password) throws HttpException {
		synchronized (this) {
			try {
				// A char is concatenated here, and a null user or password becomes the text
				// "null". getBytes() uses the platform default charset before Base64 encoding.
				String userpass = user + ':' + password;
				Base64 b64 = new Base64();
				// Replaces any existing header named strings2[14]. Its value is the prefix
				// strings2[13] followed by the encoded credentials, the same layout addProxyAuth
				// uses.
				setHeader(new ContentHeader(com.elrorio.inet.http.HttpRequest.strings2[14], com.elrorio.inet.http.HttpRequest.strings2[13] + new String(b64.encode(userpass.getBytes()))));
			} catch (CookieException e) {
				throw new HttpException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sets the Cookie HTTP Header field. This is a convenience method.
	 *
	 * @param cookie The cookie to set.
	 * @throws HttpException Thrown if the header could not be created.
	 */
	public void setCookie(String cookie) throws HttpException {
		try {
			// Replaces, rather than adds to, any header named strings2[0], so only one cookie
			// header is kept.
			setHeader(new ContentHeader(com.elrorio.inet.http.HttpRequest.strings2[0], cookie));
		} catch (CookieException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the current cookie header, if one exists.
	 *
	 * @return the cookie.
	 */
	public String getCookie() {
		// Reads the same header name that setCookie writes. It returns null when that header is
		// absent instead of an empty string.
		ContentHeader header = getHeader(com.elrorio.inet.http.HttpRequest.strings2[0]);
		if (header == null) {
			return null;
		}
		return header.getValue();
	}

	/**
	 * Sets the method property of the request.
	 *
	 * @param method The request method; ignored if null.
	 */
	public void setMethod(String method) {
		// A null method is ignored and the previous one is kept. Other values are upper-cased so
		// that the equals checks against strings2 constants behave the same as with constructor
		// input.
		if (method != null) {
			synchronized (this) {
				this.method = method.toUpperCase();
			}
		}
	}

	/**
	 * Returns the method property of the request.
	 *
	 * @return The request method.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Sets the URL of the request.
	 *
	 * @param url The URL.
	 */
	public void setUrl(String url) {
		// Unlike the constructor, this setter never throws. Parse failures are ignored and any
		// string is stored, so a bad URL shows up only later, when buildRequestLine or updateHost
		// parse it.
		synchronized (this) {
			try {
				URLParser parser = new URLParser(url);
				String query = parser.getQuery();
			} catch (Exception et) {
			}
			// The raw string is stored even when parsing failed above.
			this.url = url;
			try {
				// Keeps the derived header in step with the new URL. If this fails, the old header
				// value remains.
				updateHost();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the URL of the request.
	 *
	 * @return The URL of the request.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the URL used for host and request-line purposes. Without a proxy it is the stored
	 * url unchanged.
	 */
	private String effectiveUrl() {
		if (getProxy() != null) {
			URLParser parser = null;
			try {
				parser = new URLParser(url);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Only a URL whose protocol matches strings2[21], ignoring case, is rewritten. Any
			// other protocol is returned as stored.
			if (parser.getProtocol().equalsIgnoreCase(com.elrorio.inet.http.HttpRequest.strings2[21])) {
				// The rewrite drops the first eight characters of the parsed URL string and puts
				// strings2[22] in front. For a 20-character URL string, the result is strings2[22]
				// followed by its last 12 characters.
				return com.elrorio.inet.http.HttpRequest.strings2[22] + parser.getURLString().substring(8);
			}
			return url;
		} else {
			return url;
		}
	}

	/**
	 * Derives the header named strings2[1] from the host, and possibly the port, of effectiveUrl.
	 * With a proxy set, that rewritten URL decides the value.
	 */
	private void updateHost() throws MalformedURLException, CookieException {
		URLParser parser = new URLParser(effectiveUrl());
		// For any port other than 80, the value is host, the literal in the code, and port. For
		// example, port 8080 puts 8080 after the host, while port 80 leaves the host alone.
		if (parser.getPort() != 80) {
			setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[1], parser.getHost() + "" + parser.getPort());
			// When the shared flag is set, execution falls through and the host-only value below
			// replaces the host-and-port value just written.
			if (!com.elrorio.inet.http.HttpException.breakLoops) {
				return;
			}
		}
		setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[1], parser.getHost());
	}

	/**
	 * Builds the first line of the request from the method, target and version. Only the methods
	 * in strings2[9] and strings2[4] get a method token and target; any other method yields just
	 * strings2[16] and the version.
	 */
	protected String buildRequestLine() throws MalformedURLException {
		boolean breakLoops = com.elrorio.inet.http.HttpException.breakLoops;
		StringBuffer buffer = new StringBuffer();
		requestLine: {
			// This branch starts from effectiveUrl and appends every entry to it, so entries
			// travel in the URL for this method.
			if (getMethod().equals(com.elrorio.inet.http.HttpRequest.strings2[9])) {
				String effective = effectiveUrl();
				StringBuffer buffer1 = new StringBuffer(effective);
				Enumeration enumeration = entries.elements();
				if (enumeration.hasMoreElements()) {
					// Checks the raw url, not the effective one, to choose which literal goes
					// before the first entry.
					if (url.indexOf("") == -1) {
						buffer1.append("");
						if (breakLoops) {
							buffer1.append("");
						}
					} else {
						buffer1.append("");
					}
				}
				while (enumeration.hasMoreElements()) {
					NameValuePair entry = (NameValuePair) enumeration.nextElement();
					// Entries marked secure go in as given. All others have both name and value
					// passed through encodeValue.
					buffer1.append(entry.isSecure() ? entry.getName() : encodeValue(entry.getName()));
					buffer1.append("");
					// An entry with a null value contributes only its encoded name and the literal
					// after it.
					if (entry.getValue() != null) {
						buffer1.append(entry.isSecure() ? entry.getValue() : encodeValue(entry.getValue()));
					}
					if (enumeration.hasMoreElements()) {
						buffer1.append("");
					}
					if (breakLoops) {
						break;
					}
				}

				// The combined string is parsed again, so a MalformedURLException here reaches the
				// caller.
				URLParser parser = new URLParser(buffer1.toString());
				buffer.append(com.elrorio.inet.http.HttpRequest.strings2[15]);
				target: {
					// With a proxy, the full URL string is the target. Otherwise the target is the
					// path, given a leading literal if it lacks one, plus the query when the
					// parser finds one.
					if (getProxy() != null) {
						buffer.append(parser.getURLString());
						if (!breakLoops) {
							break target;
						}
					}
					if (!parser.getPath().startsWith("")) {
						buffer.append("");
					}
					buffer.append(parser.getPath());
					String query = parser.getQuery();
					if (query != null) {
						buffer.append("");
						buffer.append(query);
					}
				}
				// When the shared flag is clear, leaving the block skips the second method check.
				// When it is set, the second check can add text to the same line.
				if (!breakLoops) {
					break requestLine;
				}
			}
			// For this method, entries are not added to the URL, because serialize places them in
			// the body through buildFormBody.
			if (getMethod().equals(com.elrorio.inet.http.HttpRequest.strings2[4])) {
				// Uses the raw URL from getUrl rather than effectiveUrl, so the proxy rewrite does
				// not apply to this method's target.
				StringBuffer buffer1 = new StringBuffer(getUrl());
				URLParser parser = new URLParser(buffer1.toString());
				buffer.append(com.elrorio.inet.http.HttpRequest.strings2[17]);
				if (getProxy() != null) {
					buffer.append(parser.getURLString());
					if (!breakLoops) {
						break requestLine;
					}
				}
				if (!parser.getPath().startsWith("")) {
					buffer.append("");
				}
				buffer.append(parser.getPath());
				String query = parser.getQuery();
				if (query != null) {
					buffer.append("");
					buffer.append(query);
				}
			}
		}
		// The version is added in every case, including methods that matched neither branch.
		buffer.append(com.elrorio.inet.http.HttpRequest.strings2[16] + version);
		return buffer.toString();
	}

	/**
	 * Joins every entry into one encoded string. An empty entry list gives an empty string, never
	 * null.
	 */
	protected String buildFormBody() throws HttpException {
		boolean breakLoops = com.elrorio.inet.http.HttpException.breakLoops;
		StringBuffer formBody = new StringBuffer();
		// Holds the lock while iterating, so synchronized mutators such as setUrl and
		// setCredentials cannot run in the middle. Unsynchronized ones, such as addEntry, are not
		// excluded by it.
		synchronized (this) {
			try {
				Enumeration enumeration = entries.elements();
				if (enumeration.hasMoreElements()) {
					// The extra leading literal is written only for the strings2[9] method.
					// serialize calls this method only for strings2[4], so the literal matters
					// only to other callers.
					if (method.equals(com.elrorio.inet.http.HttpRequest.strings2[9])) {
						formBody.append("");
					}
					do {
						// Checks again at the top of each pass, so an entry list that runs out
						// ends the loop before nextElement is called.
						if (!enumeration.hasMoreElements()) {
							break;
						}
						NameValuePair entry = (NameValuePair) enumeration.nextElement();
						// Unlike buildRequestLine, the secure flag is ignored here, and every name
						// and value goes through encodeValue.
						formBody.append(encodeValue(entry.getName()));
						String value = entry.getValue();
						if (value != null) {
							formBody.append("");
							formBody.append(encodeValue(value));
						}
						if (enumeration.hasMoreElements()) {
							formBody.append("");
						}
					} while (!breakLoops);
				}
			} catch (Exception e) {
				// Any failure, including a NullPointerException from an entry with a null name, is
				// wrapped so callers deal with only one checked type.
				throw new HttpException(e.getMessage(), e);
			}
		}
		return formBody.toString();
	}

	/**
	 * Adds a header named strings2[18] only when a username is set. Its value is the strings2[13]
	 * prefix followed by the Base64 of the joined credentials.
	 */
	private void addProxyAuth() throws CookieException {
		if (username != null) {
			String userpass = username + "" + password;
			Base64 b64 = new Base64();
			setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[18], com.elrorio.inet.http.HttpRequest.strings2[13] + new String(b64.encode(userpass.getBytes())));
		}
	}

	/**
	 * Returns the serialized representation of the request.
	 */
	@Override
	public byte[] serialize() throws CookieException {
		// Only the strings2[4] method gets a generated body and the two content-related headers.
		// Other methods go straight to the proxy and connection headers.
		if (method.equals(com.elrorio.inet.http.HttpRequest.strings2[4])) {
			int cdLength = 0;
			try {
				String formBody = buildFormBody();
				if (formBody != null && formBody.length() > 0) {
					// The body is installed as the entity's default text only if it is non-empty,
					// so an earlier text stays when there are no entries.
					setDefaultText(formBody);
				}

				// A first superclass serialize is used only to measure the body. The bytes after
				// the first occurrence of val count as the body.
				ByteBuffer buffer = new ByteBuffer(super.serialize());
				byte val[] = {};
				ByteBuffer postBody = buffer.getBuffer(buffer.indexOf(val) + val.length);

				// Headers strings2[5] and strings2[8] are added only if missing. A value already
				// present, including one from an earlier serialize, is kept as it is.
				if (getHeader(com.elrorio.inet.http.HttpRequest.strings2[5]) == null) {
					setHeader(new ContentHeader(com.elrorio.inet.http.HttpRequest.strings2[5], com.elrorio.inet.http.HttpRequest.strings2[2]));
				}
				if (getHeader(com.elrorio.inet.http.HttpRequest.strings2[8]) == null) {
					// The length value is the byte count of the measured body. For example, 11
					// body bytes produce the value 11.
					setHeader(new ContentHeader(com.elrorio.inet.http.HttpRequest.strings2[8], Integer.toString(postBody.toByteArray().length)));
				}
			} catch (HttpException e) {
				// Converted because this method's signature allows only CookieException.
				throw new CookieException(e.getMessage(), e);
			}
		}
		// With a proxy, proxy credentials are added, along with the strings2[3] header set to
		// strings2[7]. Without one, the strings2[6] header gets that value instead.
		if (getProxy() != null) {
			addProxyAuth();
			setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[3], com.elrorio.inet.http.HttpRequest.strings2[7]);
			if (com.elrorio.inet.http.HttpException.breakLoops) {
				setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[6], com.elrorio.inet.http.HttpRequest.strings2[7]);
			}
		} else {
			setHeaderValue(com.elrorio.inet.http.HttpRequest.strings2[6], com.elrorio.inet.http.HttpRequest.strings2[7]);
		}
		// The headers changed above stay on the object, so every later serialize call sees them
		// too.
		return super.serialize();
	}

	/**
	 * Returns the version of HTTP.
	 *
	 * @return the version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the HTTP version to use for this request.
	 *
	 * @param version The HTTP version.
	 */
	public void setVersion(String version) {
		// Not checked or synchronized. Takes effect the next time buildRequestLine runs.
		this.version = version;
	}

	/**
	 * Encodes one name or value for use in the URL or the form body. A null argument throws
	 * NullPointerException in either path.
	 */
	private String encodeValue(String text) {
		boolean breakLoops = com.elrorio.inet.http.HttpException.breakLoops;
		// With encoding turned off, the single-argument URLEncoder.encode is used, and it applies
		// the platform default charset.
		if (!encoding) {
			return URLEncoder.encode(text);
		}
		StringBuffer buffer = new StringBuffer();
		int len = text.length();
		int loop = 0;
		while (loop < len) {
			char ch = text.charAt(loop);
			encoded: {
				// ASCII letters, digits and the marks - _ . ! ~ * ' ( ) are copied unchanged, and
				// a space becomes '+'.
				if ('A' <= ch && ch <= 'Z') {
					buffer.append((char) ch);
					if (!breakLoops) {
						break encoded;
					}
				}
				if ('a' <= ch && ch <= 'z') {
					buffer.append((char) ch);
					if (!breakLoops) {
						break encoded;
					}
				}
				if ('0' <= ch && ch <= '9') {
					buffer.append((char) ch);
					if (!breakLoops) {
						break encoded;
					}
				}
				if (ch == ' ') {
					buffer.append('+');
					if (!breakLoops) {
						break encoded;
					}
				}
				if (ch == '-' || ch == '_' || ch == '.' || ch == '!' || ch == '~' || ch == '*' || ch == '\'' || ch == '(' || ch == ')') {
					buffer.append((char) ch);
					if (!breakLoops) {
						break encoded;
					}
				}
				// Any other char up to 0x7F maps to the table entry at its own code, which is also
				// its one-byte UTF-8 value.
				if (ch <= '\177') {
					buffer.append(escapeTable[ch]);
					if (!breakLoops) {
						break encoded;
					}
				}
				// Chars from 0x80 to 0x7FF take two UTF-8 bytes. For example, U+00E9 gives
				// 0xC0|(0xE9>>6) = 0xC3 and 0x80|(0xE9&0x3F) = 0xA9, and the entries for both
				// bytes are appended.
				if (ch <= '\u07FF') {
					buffer.append(escapeTable[0xc0 | ch >> 6]);
					buffer.append(escapeTable[0x80 | ch & 0x3f]);
					if (breakLoops) {
						buffer.append(escapeTable[0xe0 | ch >> 12]);
						buffer.append(escapeTable[0x80 | ch >> 6 & 0x3f]);
						buffer.append(escapeTable[0x80 | ch & 0x3f]);
					}
				} else {
					// Higher chars take three bytes. For example, U+20AC gives 0xE0|0x2 = 0xE2,
					// then 0x80|(0x82&0x3F) = 0x82, then 0x80|(0xAC&0x3F) = 0xAC.
					buffer.append(escapeTable[0xe0 | ch >> 12]);
					buffer.append(escapeTable[0x80 | ch >> 6 & 0x3f]);
					buffer.append(escapeTable[0x80 | ch & 0x3f]);
				}
			}
			loop++;
			// When the shared flag is set, only the first char is encoded and the rest of the text
			// is dropped.
			if (breakLoops) {
				break;
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the encoding state of the HttpRequest object. If the encoding state is true, automatic encoding will
	 * occur, converting spaces to '&#x002B;' and other characters through the escape table. If encoding is disabled,
	 * URLEncoder is used instead. By default, encoding is enabled.
	 *
	 * @return encoding enabled.
	 * @see #setEncoding
	 */
	public boolean isEncoding() {
		// Read without a lock. A concurrent setEncoding may or may not be seen.
		return this.encoding;
	}

	/**
	 * Sets the encoding state of the HttpRequest object. By default, encoding is enabled.
	 *
	 * @param enabled Should encoding be enabled?
	 */
	public void setEncoding(boolean enabled) {
		// Affects only later calls to encodeValue. Text already placed in headers or in a built
		// line stays as it was.
		this.encoding = enabled;
	}

	// first step of decoding a string constant
	private static char[] stringToChars(String str) {
		// The array comes from toCharArray, so later in-place changes never affect the original
		// string.
		char cvalue[] = str.toCharArray();
		// Only a one-character input gets this extra XOR at position 0. Longer inputs are returned
		// unchanged for decodeString to handle.
		if (cvalue.length == 1) {
			cvalue[0] ^= 0x6e;
		}
		return cvalue;
	}

	// XORs each character with a key repeating every five positions
	private static String decodeString(char input[]) {
		int len = input.length;
		// The output aliases the input array, so the caller's array is changed in place and no
		// copy is made.
		char output[] = input;
		for (int i = 0; i < len; i++) {
			// The key depends on position modulo five. For example, position 7 gives 7 % 5 = 2, so
			// that char is XORed with 0x17.
			switch (i % 5) {
			case 0:
				output[i] ^= 0x19;
				break;

			case 1:
				output[i] ^= 0x13;
				break;

			case 2:
				output[i] ^= 0x17;
				break;

			case 3:
				output[i] ^= 0x7e;
				break;

			default:
				output[i] ^= 0x6e;
				break;
			}
		}
		// Interning means equal results share one String instance.
		return (new String(output)).intern();
	}

}
