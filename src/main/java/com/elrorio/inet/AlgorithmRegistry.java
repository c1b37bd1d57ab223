package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Core security framework implementation.
 * Maintains a registry of supported algorithms and provides support for end-to-end algorithm
 * selection and instantiation.
 * <BR>
 */
public class AlgorithmRegistry {
	private String name;

	private Map kexClasses;
	private String kexName;

	private Map ciphers;
	private String cipherName;

	private Map macs;
	private String macName;

	private Map hostKeyClasses;
	private String hostKeyName;

	private Map compressors;
	private String compressionName;

	private Set languages;
	private String languageName;

	private Map aliases;

	/**
	 * Constructs a new <code>AlgorithmRegistry</code> instance with specified name.
	 * Populates built-in hostkeys, kexes, ciphers, macs, compressions, aliases.
	 * @param name algorithm registry name.
	 */
	public AlgorithmRegistry(String name) {

		this.name = name;

		this.kexClasses = Collections.synchronizedMap(new HashMap());
		this.macs = Collections.synchronizedMap(new HashMap());
		this.ciphers = Collections.synchronizedMap(new HashMap());
		this.hostKeyClasses = Collections.synchronizedMap(new HashMap());
		this.compressors = Collections.synchronizedMap(new HashMap());
		this.languages = Collections.synchronizedSet(new HashSet());
		this.aliases = Collections.synchronizedMap(new HashMap());

    addHostKey(STRINGS[11], DhKeyExchange.class);

		addKex(STRINGS[22], IdentityFilter.class);
		addKex(STRINGS[10], InflaterFilter.class);

	  addCipher(STRINGS[16], 
	      STRINGS[20], 16);
	  addCipher(STRINGS[17], 
	      STRINGS[19], 24);
	  addCipher(STRINGS[22], 
	      NAME_PREFIX, 0);

		addMac(STRINGS[18], 
		    STRINGS[12], 16);
		addMac(STRINGS[8], 
		    STRINGS[14], 20);
		addMac(STRINGS[22], 
		    NAME_PREFIX, 0);

	  addCompression(STRINGS[13], 
	      PrimaryHostKeyAlgorithm.class);
		addCompression(STRINGS[21], 
		    SecondaryHostKeyAlgorithm.class);

	  addAlias(STRINGS[15], STRINGS[13]);
	  addAlias(STRINGS[9], STRINGS[21]);
	}

	/**
	 * Constructs a new <code>AlgorithmRegistry</code> instance.
	 * Populates built-in hostkeys, kexes, ciphers, macs, compressions, aliases.
	 */
	public AlgorithmRegistry() {
		this(null);
	}

	/**
	 * Assigns name to this registry.
	 * @param name algorithm registry name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Retrieves algorithm registry name.
	 * @return name assigned to current algorithm registry.
	 */
	public String getName() {
		return this.name;
	}

	//
	// Key exchange management methods.
	//

	/**
	 * Registers new key exchange implementation.
	 * @param name key exchange name.
	 * @param clazz key exchange implementation class.
	 */
	public void addKex(String name, Class clazz) {
		Assert.notNull(name);
		Assert.notNull(clazz);

		this.kexClasses.put(name, clazz);

		if (this.kexName == null) {
			setKex(name);
		}
	}

	/**
	 * Removes key exchange implementation with specified name from this registry.
	 * @param name key exchange implementation name to remove.
	 */
	public void removeKex(String name) {
		Assert.notNull(name);

		this.kexClasses.remove(name);

		if (name.equals(this.kexName)) {
			Object[] names = this.kexClasses.keySet().toArray();
			this.kexName = (names.length == 0) ? null : (String) names[0];
		}
	}

	/**
	 * Checks presence of specified key exchange implementation in current registry.
	 * @param name key exchange implementation name to test presence.
	 * @return <code>true</code> - if specified implementation is present in current registry,
	 * <code>false</code> - otherwise.
	 */
	public boolean hasKex(String name) {
		Assert.notNull(name);
		return this.kexClasses.containsKey(name);
	}

	/**
	 * Creates new instance of specified key exchange implementation.
   *
	 * @param name key exchange implementation name to instantiate.
   * @param dir    Transformation mode
	 * @return instantiated key exchange object.
   * @throws com.elrorio.inet.WrappedIOException if instance creation was unsuccessful.
	 */
	public TransformFilter createKex(String name, int dir) throws WrappedIOException {
		Assert.isTrue(hasKex(name), STRINGS[3] + name);

		Class clazz = (Class) this.kexClasses.get(name);

		try {
			TransformFilter kex = (TransformFilter) clazz.newInstance();
			kex.setMode(dir);
			return kex;
		} catch (Exception e) {
			throw new WrappedIOException(e);
		}
	}

	/**
	 * Retrieves currently selected key exchange name.
	 * @return key exchange name currently selected as default for transport with peer.
	 */
	public String getKex() {
		return this.kexName;
	}

	/**
	 * Specified key exchange name to be used by transport to establish secure channel.
	 * @param kexName key exchange name to use.
	 */
	public void setKex(String kexName) {
		Assert.isTrue(hasKex(kexName), STRINGS[3] + kexName);
		this.kexName = kexName;
	}

	/**
	 * Lists all supported key exchange implementations.
	 * @return {@link AlgorithmSelector} instance containing all supported
	 * key exchanges.
	 */
	public AlgorithmSelector listKexs() {
		Set kexes = this.kexClasses.keySet();

		String[] algorithms = (String[]) kexes.toArray(new String[kexes.size()]);

		promote(this.kexName, algorithms);

		return new AlgorithmSelector(algorithms);
	}

	//
	// Mac management methods.
	//

	/**
	 * Registers new wrapper for {@link javax.crypto.Mac} instantiation.
	 * @param algorithm Mac algorithm name the wrapper is registered under.
	 * @param seed user-defined seed part for Mac instance.
	 * @param length Mac instance length required by specified wrapper.
	 */
	public void addMac(String algorithm, String seed, int length) {
		Assert.notNull(algorithm);
		Assert.notNull(seed);
		Assert.greaterOrEqual(length, 0L, STRINGS[6] + length);

		this.macs.put(algorithm, new MacAlgorithm(this, seed, length));

		if (this.macName == null) {
			setMac(algorithm);
		}
	}

	/**
	 * Removes Mac wrapper with specified name from registry.
	 * @param algorithm Mac wrapper name to remove.
	 */
	public void removeMac(String algorithm) {
		Assert.notNull(algorithm);
		this.macs.remove(algorithm);

		if (algorithm.equals(this.macName)) {
			Object[] names = this.macs.keySet().toArray();
			this.macName = (names.length == 0) ? null : (String) names[0];
		}
	}

	/**
	 * Checks presence of Mac wrapper with specified name in current registry.
	 * @param algorithm Mac wrapper name to check presence.
	 * @return <code>true</code> - if Mac wrapper with specified name is present in current
	 * registry, <code>false</code> - otherwise.
	 */
	public boolean hasMac(String algorithm) {
		Assert.notNull(algorithm);
		return this.macs.containsKey(algorithm);
	}

	/**
	 * Creates new {@link javax.crypto.Mac} instance with specified name.
	 * @param name requested Mac name.
   * @param sessionId   bytes passed to the Mac wrapper
	 * @return Mac instance with requested name.
   * @throws com.elrorio.inet.WrappedIOException if instance creation was unsuccessful.
	 */
	public Mac createMac(String name, byte[] sessionId) throws WrappedIOException {
		Assert.isTrue(hasMac(name), STRINGS[5] + name);
		return ((MacAlgorithm) this.macs.get(name)).createMac(sessionId);
	}

	/**
	 * Retrieves user-defined length of Mac wrapper with specified name.
	 * @param name Mac wrapper name.
	 * @return Mac wrapper length.
	 */
	public int getMacLength(String name) {
		Assert.isTrue(hasMac(name), STRINGS[5] + name);

		MacAlgorithm wrapper = (MacAlgorithm) this.macs.get(name);

		return wrapper.length;
	}

	/**
	 * Retrieves currently selected Mac algorithm name.
	 * @return Mac algorithm name currently selected as default for transport with peer.
	 */
	public String getMac() {
		return this.macName;
	}

	/**
	 * Specified Mac algorithm to be used by transport to establish secure channel.
	 * @param macName Mac algorithm name to use.
	 */
	public void setMac(String macName) {
		Assert.isTrue(hasMac(macName), STRINGS[5] + macName);
		this.macName = macName;
	}

	/**
	 * Lists all supported Mac algorithms.
	 * @return {@link AlgorithmSelector} instance containing all supported
	 * Mac algorithms.
	 */
	public AlgorithmSelector listMacs() {
		Set keys = this.macs.keySet();

		String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
		promote(this.macName, algorithms);

		return new AlgorithmSelector(algorithms);
	}

	//
	// Cipher management methods.
	//

	/**
	 * Registers new wrapper for {@link javax.crypto.Cipher} instantiation.
	 * @param algorithm Cipher algorithm name the wrapper is registered under.
	 * @param seed user-defined seed part for Cipher instance.
	 * @param blockSize Cipher instance block size required by specified wrapper.
	 */
	public void addCipher(String algorithm, String seed, int blockSize) {
		Assert.notNull(algorithm);
		Assert.notNull(seed);
		Assert.greaterOrEqual(blockSize, 0L, STRINGS[6] + blockSize);

		this.ciphers.put(algorithm, new CipherSpec(this, seed, blockSize));

		if (this.cipherName == null) {
			setCipher(algorithm);
		}
	}

	/**
	 * Removes Cipher wrapper with specified name from registry.
	 * @param algorithmName 	Cipher wrapper name to remove.
	 */
	public void removeCipher(String algorithmName) {
		Assert.notNull(algorithmName);

		this.ciphers.remove(algorithmName);

		if (algorithmName.equals(this.cipherName)) {
			selectDefaultCipher();
		}
	}

	/**
	 * Checks presence of Cipher wrapper with specified name in current registry.
	 * @param algorithmName 	Cipher wrapper name to check presence.
	 * @return <code>true</code> - if Cipher wrapper with specified name is present in current
	 * registry, <code>false</code> - otherwise.
	 */
	public boolean hasCipher(String algorithmName) {
		Assert.notNull(algorithmName);
		return this.ciphers.containsKey(algorithmName);
	}

	/**
	 * Creates new {@link javax.crypto.Cipher} instance with specified name.
	 * @param algorithm requested Cipher name.
   * @param key Secret key for the cipher instance
   * @param iv Initial vector for the cipher instance
   * @param type    cipher mode passed to the wrapper
	 * @return Cipher instance with requested name.
   * @throws com.elrorio.inet.WrappedIOException if instance creation was unsuccessful.
	 */
	public Cipher createCipher(String algorithm, byte[] key, byte[] iv, int type)
	throws WrappedIOException {
		Assert.isTrue(hasCipher(algorithm), STRINGS[1] + algorithm);
		return ((CipherSpec) this.ciphers.get(algorithm)).createCipher(key,iv,type);
	}

	/**
	 * Retrieves user-defined key length of Cipher wrapper with specified name.
	 * @param algorithmName 	Cipher wrapper name.
	 * @return Cipher wrapper key length.
	 */
	public int getCipherBlockSize(String algorithmName) {
		Assert.isTrue(hasCipher(algorithmName), STRINGS[1] + algorithmName);

		CipherSpec wrapper = (CipherSpec) this.ciphers.get(algorithmName);

		return wrapper.blockSize;
	}

	/**
	 * Retrieves user-defined length of Cipher wrapper with specified name.
	 * @param algorithmName 	Cipher wrapper name.
	 * @return Cipher wrapper length.
	 */
	public int getCipherKeyLength(String algorithmName) {
		Assert.isTrue(hasCipher(algorithmName), STRINGS[1] + algorithmName);

		CipherSpec wrapper = (CipherSpec) this.ciphers.get(algorithmName);

		return wrapper.keyLength;
	}

	/**
	 * Retrieves currently selected Cipher algorithm name.
	 * @return Cipher algorithm name currently selected as default for transport with peer.
	 */
	public String getCipher() {
		return this.cipherName;
	}

	/**
	 * Specified Cipher algorithm to be used by transport to establish secure channel.
	 * @param algorithm Cipher algorithm name to use.
	 */
	public void setCipher(String algorithm) {
		Assert.isTrue(hasCipher(algorithm), STRINGS[1] + algorithm);
		this.cipherName = algorithm;
	}

	/**
	 * Lists all supported Cipher algorithms.
	 * @return {@link AlgorithmSelector} instance containing all supported
	 * Cipher algorithms.
	 */
	public AlgorithmSelector listCiphers() {
		Set keys = this.ciphers.keySet();

		String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
		promote(this.cipherName, algorithms);

		return new AlgorithmSelector(algorithms);
	}

	//
	// Host key management methods.
	//

	/**
	 * Registers new host key algorithm.
	 * @param algorithm host key algorithm name.
	 * @param clazz host key implementation class.
	 */
	public void addHostKey(String algorithm, Class clazz) {
		Assert.notNull(algorithm);
		Assert.notNull(clazz);

		this.hostKeyClasses.put(algorithm, clazz);

		if (this.hostKeyName == null) {
			setHostKey(algorithm);
		}
	}

	/**
	 * Removes host key implementation with specified name from this registry.
	 * @param algorithm host key implementation name to remove.
	 */
	public void removeHostKey(String algorithm) {
		Assert.notNull(algorithm);

		this.hostKeyClasses.remove(algorithm);

		if (algorithm.equals(this.hostKeyName)) {
			Object[] names = this.hostKeyClasses.keySet().toArray();
			this.hostKeyName = (names.length == 0) ? null : (String) names[0];
		}
	}

	/**
	 * Checks presence of specified host key implementation in current registry.
	 * @param algorithm host key implementation name to test presence.
	 * @return <code>true</code> - if specified algorithm is present in current registry,
	 * <code>false</code> - otherwise.
	 */
	public boolean hasHostKey(String algorithm) {
		Assert.notNull(algorithm);

		return this.hostKeyClasses.containsKey(algorithm);
	}

	/**
	 * Creates new instance of specified host key algorithm.
   *
	 * @param algorithm host key algorithm name to instantiate.
   * @param parameters host key parameters to construct implementation.
	 * @return instantiated host key object.
   * @throws com.elrorio.inet.WrappedIOException if instance creation was unsuccessful.
	 */
	public SshHostKey createHostKey(String algorithm, TransportParameters parameters)
	throws WrappedIOException {
		Assert.isTrue(hasHostKey(algorithm), STRINGS[0] + algorithm);

		Class clazz = (Class) this.hostKeyClasses.get(algorithm);

		Class[] params = { TransportParameters.class };

		try {
			return (SshHostKey) clazz.getConstructor(params).newInstance(parameters);
		} catch (Exception e) {
			throw new WrappedIOException(e);
		}
	}

	/**
	 * Retrieves currently selected host key algorithm name.
	 * @return host key algorithm name currently selected as default for transport with peer.
	 */
	public String getHostKey() {
		return this.hostKeyName;
	}

	/**
	 * Specified host key algorithm to be used by transport to establish secure channel.
	 * @param algorithm host key algorithm name to use.
	 */
	public void setHostKey(String algorithm) {
		Assert.isTrue(hasHostKey(algorithm), STRINGS[0] + algorithm);
		this.hostKeyName = algorithm;
	}

	/**
	 * Lists all supported host key algorithms.
	 * @return {@link AlgorithmSelector} instance containing all supported
	 * host key algorithms.
	 */
	public AlgorithmSelector listHostKeys() {
		Set keys = this.hostKeyClasses.keySet();

		String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
		promote(this.hostKeyName, algorithms);

		return new AlgorithmSelector(algorithms);
	}

	//
	// Compression management methods.
	//

	/**
	 * Registers new compression algorithm.
	 * @param compression compression algorithm name.
	 * @param clazz compression implementation class.
	 */
	public void addCompression(String compression, Class clazz) {
		Assert.notNull(compression);
		Assert.notNull(clazz);

		this.compressors.put(compression, clazz);

		if (this.compressionName == null) {
			this.compressionName = compression;
		}
	}

	/**
	 * Removes compression algorithm implementation with specified name from this registry.
	 * @param compression compression implementation name to remove.
	 */
	public void removeCompression(String compression) {
		Assert.notNull(compression);

		this.compressors.remove(compression);

		if (compression.equals(this.compressionName)) {
			Object[] names = this.compressors.keySet().toArray();
			this.compressionName = (names.length == 0) ? null : (String) names[0];
		}
	}

	/**
	 * Checks presence of specified compression algorithm implementation in current registry.
	 * @param compression compression implementation name to test presence.
	 * @return <code>true</code> - if specified compression algorithm is present in current
	 * registry, <code>false</code> - otherwise.
	 */
	public boolean hasCompression(String compression) {
		Assert.notNull(compression);

		return this.compressors.containsKey(compression);
	}

	/**
	 * Instantiates specified compression algorithm.
	 * @param compression compression algorithm name to instantiate.
	 * @return compression algorithm according to specified name.
   * @throws com.elrorio.inet.WrappedIOException if instance creation was unsuccessful.
	 */
	public HostKeyAlgorithm createCompression(String compression)
	throws WrappedIOException {
		Assert.isTrue(hasCompression(compression), STRINGS[4] + compression);
		Class clazz = (Class) this.compressors.get(compression);

		try {
			return (HostKeyAlgorithm) clazz.newInstance();
		} catch (Exception e) {
			throw new WrappedIOException(e);
		}
	}

  /**
   * Sets system-defined compression algorithm to be used for transport communication.
   * @param compression compression algorithm name to use.
   */
	public void setCompression(String compression) {
		Assert.isTrue(hasCompression(compression), STRINGS[4] + compression);
		this.compressionName = compression;
	}

	/**
	 * Retrieved currently selected compression algorithm name.
	 * @return selected currently used compression algorithm.
	 */
	public String getCompression() {
		return this.compressionName;
	}

	/**
	 * Lists all supported compression algorithms.
	 * @return {@link AlgorithmSelector} instance containing all supported
	 * compression algorithms.
	 */
	public AlgorithmSelector listCompressions() {
		Set keys = this.compressors.keySet();

		String[] algorithms = (String[]) keys.toArray(new String[keys.size()]);
		promote(this.compressionName, algorithms);

		return new AlgorithmSelector(algorithms);
	}

	//
	// Language management methods.
	//

	/**
	 * Registers new language to be used for transport communication.
	 * @param language language name to register.
	 */
	public void addLanguage(String language) {
		Assert.notNull(language);

		this.languages.add(language);

		if (this.languageName == null) {
			setLanguage(language);
		}
	}

	/**
	 * Removes language with specified name.
	 * @param language language name to remove.
	 */
	public void removeLanguage(String language) {
		Assert.notNull(language);
		this.languages.remove(language);

		if (language.equals(this.languageName)) {
			Object[] names = this.languages.toArray();
			this.languageName = (names.length == 0) ? null : (String) names[0];
		}
	}

	/**
	 * Checks presence of specified language in current registry.
	 * @param language language name to test presence.
	 * @return <code>true</code> - if specified language is present in current registry,
	 * <code>false</code> - otherwise.
	 */
	public boolean hasLanguage(String language) {
		Assert.notNull(language);
		return this.languages.contains(language);
	}

	/**
	 * Retrieved currently selected language name.
	 * @return language name currently used for transport communication.
	 */
	public String getLanguage() {
		return this.languageName;
	}

	/**
	 * Sets current system-defined language for transport communication.
	 * @param language language name to use.
	 */
	public void setLanguage(String language) {
		Assert.isTrue(hasLanguage(language), STRINGS[7] + language);
		this.languageName = language;
	}

	/**
	 * Lists all supported languages.
	 * @return {@link AlgorithmSelector} instance containing all supported
	 * languages in current registry.
	 */
	public AlgorithmSelector listLanguages() {
		String[] algorithms = (String[]) this.languages.toArray(new String[this.languages.size()]);
		promote(this.languageName, algorithms);

		return new AlgorithmSelector(algorithms);
	}

	//
	// Alias management methods.
	//

	/**
	 * Registers new alias.
	 * @param alias name to be aliased.
	 * @param compression name the alias refers to.
	 */
	public void addAlias(String alias, String compression) {
		Assert.notNull(alias);
		Assert.notNull(compression);

		this.aliases.put(alias, compression);
	}

	/**
	 * Removes alias with specified name.
	 * @param alias alias name to remove.
	 */
	public void removeAlias(String alias) {
		Assert.notNull(alias);
		this.aliases.remove(alias);
	}

	/**
	 * Checks presence of alias with specified name in current registry.
	 * @param alias alias name to test presence.
	 * @return <code>true</code> - if alias with specified name is present in current registry,
	 * <code>false</code> - otherwise.
	 */
	public boolean hasAlias(String alias) {
		Assert.notNull(alias);
		String compression = (String) this.aliases.get(alias);
		return (compression != null) && hasCompression(compression);
	}

	/**
	 * Creates new compression algortihm instance according to specified alias name.
	 *
	 * @param alias specified alias name.
	 * @return compression algorithm according to specified alias name.
	 * @throws com.elrorio.inet.WrappedIOException if instance creation was unsuccessful.
	 */
	public HostKeyAlgorithm createAliased(String alias)
	throws WrappedIOException {
		Assert.isTrue(hasAlias(alias), STRINGS[2] + alias);
		return createCompression( (String) this.aliases.get(alias));
	}

	//
	// Protected service methods.
	//

	protected AlgorithmList buildAlgorithms() {
		AlgorithmList algorithms = new AlgorithmList();

		algorithms.setKexAlgorithms(listHostKeys());
		algorithms.setServerHostKeyAlgorithms(listCompressions());
		algorithms.setClientServerEncryptionAlgorithms(listCiphers());
		algorithms.setServerClientEncryptionAlgorithms(listCiphers());
		algorithms.setClientServerMacAlgorithms(listMacs());
		algorithms.setServerClientMacAlgorithms(listMacs());
		algorithms.setClientServerCompressionAlgorithms(listKexs());
		algorithms.setServerClientCompressionAlgorithms(listKexs());
		algorithms.setClientServerLnguages(listLanguages());
		algorithms.setServerClientLanguages(listLanguages());

		return algorithms;
	}

	//
	// Private service methods.
	//

	private void selectDefaultCipher() {

		Set cipherKeys = this.ciphers.keySet();
		String[] cipherNames = (String[]) cipherKeys.toArray(new String[cipherKeys.size()]);

		if (cipherNames.length == 0) {
			this.cipherName = null;
		} else {
			this.cipherName = cipherNames[0];
		}
	}

	// Moves the selected name to the front, swapping it with the previous first entry.
	private void promote(String itemName, String[] itemNames) {

		if ( (itemNames.length == 0) || (itemName == null)) {
			return;
		}

		String tmp = itemNames[0];

		itemNames[0] = itemName;
		for (int i = 1; i < itemNames.length; i++) {
			if (itemName.equals(itemNames[i])) {
				itemNames[i] = tmp;
				return;
			}
		}
	}

	static String nameOf(AlgorithmRegistry host) {
		return host.name;
  	}

  private static final String NAME_PREFIX = decodeString(toKeyedChars(""));

  private static final char SEPARATOR = '/';

  private static final String[] STRINGS = {
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars(""))
  };
  private static char[] toKeyedChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 32);
        }
        return data;
    }

  private static String decodeString(char[] data) {
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] = (char) (data[i] ^ ((char) ((i % 5) == 0 ? 78 : (i % 5) == 1 ? 7 : (i % 5) == 2 ? 11 : (i % 5) == 3 ? 102 : 32)));
        }
        return new String(data).intern();
    }

}
