package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EncodedKeyPair
{

	/**
	 * @param keyType     name of key type
	 * @param algorithm   name of key-encoding algorithm, or {@link #NO_ALGORITHM}
	 * @param attributes  additional key attributes
	 * @param publicKey   encoded public key part
	 * @param privateKey  encoded private key part
	 * @param certificate encoded certificate
	 */
	public EncodedKeyPair(final String keyType, final String algorithm, final Map attributes,
		final byte[] publicKey, final byte[] privateKey, final byte[] certificate)
	{
		super();

		boolean flag = FlowControl.flag;

		Assert.notNull(keyType);
		Assert.notNull(algorithm);
		Assert.notNull(attributes);
		Assert.notNull(publicKey);
		Assert.notNull(privateKey);
		Assert.notNull(certificate);

		this.keyType = keyType;
		this.algorithm = algorithm;
		this.attributes = new HashMap(attributes);
		this.publicKey = publicKey.clone();
		this.privateKey = privateKey.clone();
		this.certificate = certificate.clone();

		// updates the shared flow counter
		if (flag)
		{
			int count = Event.counter;
			count++;
			Event.counter = count;
		}
	}

	/**
	 * @return key type name
	 */
	public String getKeyType()
	{
		return keyType;
	}

	/**
	 * @return key-encoding algorithm, or {@link #NO_ALGORITHM} if not encrypted
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}

	public boolean hasAlgorithm()
	{
		return !algorithm.equalsIgnoreCase(NO_ALGORITHM);
	}

	public String getAttribute(final String name)
	{
		return (String) attributes.get(name);
	}

	public Iterator getAttributeNames()
	{
		return attributes.keySet().iterator();
	}

	public byte[] getPublicKey()
	{
		return publicKey.clone();
	}

	public byte[] getPrivateKey()
	{
		return privateKey.clone();
	}

	public byte[] getCertificate()
	{
		return certificate.clone();
	}

	/**
	 * Decrypt the private key
	 */
	public EncodedKeyPair decrypt(final CipherRegistry cipherRegistry, final CipherParameters params)
		throws KeyLoadException
	{
		Assert.notNull(cipherRegistry);
		Assert.notNull(params);

		EncodedKeyPair pair = this;

		if (hasAlgorithm())
		{
			try
			{
				byte[] clearPrivateKey = cipherRegistry.getDecryptCipher(algorithm, params).doFinal(privateKey);
				pair = new EncodedKeyPair(keyType, NO_ALGORITHM, attributes, publicKey, clearPrivateKey, certificate);
			}
			catch (final Exception e)
			{
				throw new KeyLoadException(e.getMessage());
			}
		}

		return pair;
	}

	/**
	 * Encrypt the private key
	 *
	 * @param algorithm      key-encoding algorithm
	 * @param cipherRegistry the cipher registry
	 * @param params         a cipher parameters
	 * @throws KeyLoadException if the encryption fails
	 */
	public EncodedKeyPair encrypt(final String algorithm, final CipherRegistry cipherRegistry,
		final CipherParameters params) throws KeyLoadException
	{
		boolean flag = FlowControl.flag;

		Assert.isValidString(algorithm);
		Assert.notNull(cipherRegistry);
		Assert.notNull(params);

		EncodedKeyPair pair;

		try
		{
			byte[] encryptedPrivateKey = cipherRegistry.getEncryptCipher(algorithm, params).doFinal(privateKey);
			pair = new EncodedKeyPair(keyType, algorithm, attributes, publicKey, encryptedPrivateKey, certificate);
		}
		catch (final Exception e)
		{
			throw new KeyLoadException(e.getMessage());
		}

		// updates the shared flow flag
		if (Event.counter != 0)
		{
			FlowControl.flag = !flag;
		}

		return pair;
	}

	// Helpers ----------------------------------------------------------------

	private static char[] xorPrepare(final String text)
	{
		final char[] chars = text.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	private static String xorDecrypt(final char[] chars)
	{
		for (int i = 0, length = chars.length; i < length; i++)
		{
			final char c = chars[i];
			int mask;
			switch (i % 5)
			{
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 78;
					break;
				case 3:
					mask = 55;
					break;
				default:
					mask = 110;
					break;
			}
			chars[i] = (char) (c ^ mask);
		}
		return new String(chars).intern();
	}

	// Attributes -------------------------------------------------------------

	public static final String NO_ALGORITHM = xorDecrypt(xorPrepare(""));

	private final String keyType;
	private final String algorithm;
	private final Map attributes;
	private final byte[] publicKey;
	private final byte[] privateKey;
	private final byte[] certificate;
}
