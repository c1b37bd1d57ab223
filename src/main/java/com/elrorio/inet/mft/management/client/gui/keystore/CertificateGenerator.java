/*
 * Builds a self-signed X.509 v3 certificate for a key pair from the distinguished-name fields and
 * validity days held by a ChainDetailsPanel, using the Bouncy Castle generator. generate reads the
 * panel each time it is called, so the certificate reflects the panel's values at that moment. The
 * static helpers only build the algorithm-name constants during class initialisation.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ChainDetailsPanel;
import com.elrorio.util.Assert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CertificateGenerator implements CertificateIssuer {

	private static final String keyAlgorithmName =
			xorToString(xorChars(""));
	private static final String primarySignatureAlgorithm =
			xorToString(xorChars(""));
	private static final String fallbackSignatureAlgorithm =
			xorToString(xorChars(""));

	private ChainDetailsPanel settings;

	public CertificateGenerator(ChainDetailsPanel settings) {
		Assert.notNull(settings);

		this.settings = settings;
	}
	
	public Certificate generate(KeyPair keyPair) throws Exception {
		Hashtable values = new Hashtable();
		values.put(X509Principal.CN, settings.getFirstField());
		values.put(X509Principal.O, settings.getSecondField());
		values.put(X509Name.OU, settings.getThirdField());
		values.put(X509Principal.L, settings.getFourthField());
		values.put(X509Principal.ST, settings.getFifthField());
		values.put(X509Principal.C, settings.getSixthField());

		// The order vector fixes the RDN sequence CN, O, OU, L, ST, C in the encoded name, because
		// the Hashtable of values has no ordering of its own.
		Vector order = new Vector(Arrays.asList(new DERObjectIdentifier[]{
				X509Principal.CN, X509Principal.O, X509Name.OU,
				X509Principal.L, X509Principal.ST, X509Principal.C}));

		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		// BigInteger(32, rnd) yields a value from 0 to 2^32-1, so serials are never negative but
		// can repeat between certificates.
		generator.setSerialNumber(new BigInteger(32, new Random()));
		// Issuer and subject are the same name, which makes the certificate self-signed; it is
		// signed below with the pair's own private key.
		generator.setIssuerDN(new X509Principal(order, values));
		generator.setSubjectDN(new X509Principal(order, values));
		generator.setNotBefore(new Date());
		// The 24L literal keeps the product in long arithmetic. For example, 365 days gives 365 ×
		// 86,400,000 = 31,536,000,000 ms, which is beyond the int range.
		long lifeTime = settings.getValidityDays() * 24L * 60 * 60 * 1000;
		Date to = new Date(System.currentTimeMillis() + lifeTime);
		generator.setNotAfter(to);
		generator.setPublicKey(keyPair.getPublic());

		// A key whose algorithm name matches keyAlgorithmName, ignoring case, gets the primary
		// signature algorithm. Every other key type gets the fallback.
		boolean matchesKeyAlgorithm = keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithmName);
		String sigAlgName = matchesKeyAlgorithm
				? primarySignatureAlgorithm
				: fallbackSignatureAlgorithm;
		generator.setSignatureAlgorithm(sigAlgName);
		X509Certificate certificate = generator.generateX509Certificate(keyPair.getPrivate());
		return certificate;
	}

	/**
	 * Returns the string's chars with a lone character XORed with 0x4a. Empty or longer input
	 * passes through unchanged.
	 */
	private static char[] xorChars(String str) {
		final char xkey2 = 0x4a;
		final char[] xchar = str.toCharArray();
		if (xchar.length == 1) xchar[0] = (char) (xchar[0] ^ xkey2);
		return xchar;
	}

	/**
	 * XORs each char in place with a key chosen by position modulo 5 (0x0e, 0x75, 0x7a, 0x1f, 0x4a
	 * for positions 0 to 4), then interns the result. A one-char input is XORed with 0x4a and then
	 * 0x0e, so 0x44 overall.
	 */
	private static String xorToString(char[] xchars) {
		final char xkey1 = 0x1f;
		final char xkey2 = 0x4a;
		final char xkey3 = 0x7a;
		final char xkey4 = 0x0e;
		final char xkey5 = 0x75;
		final char[] buffer = xchars;
		for (int i = 0; i < buffer.length; i++) {
			final char xkey;
			switch (i % 5) {
				case 0:
					xkey = xkey4;
					break;
				case 1:
					xkey = xkey5;
					break;
				case 2:
					xkey = xkey3;
					break;
				case 3:
					xkey = xkey1;
					break;
				default:
					xkey = xkey2;
			}
			buffer[i] = (char) (buffer[i] ^ xkey);
		}
		return new String(buffer).intern();
	}
}
