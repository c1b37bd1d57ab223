/*
 * Persists a ManagerConfiguration as a properties file. write flattens the five settings into
 * properties keyed by constant names. read rebuilds a configuration and fills in defaults for
 * missing keys. Storage goes through a PropertiesFile that is given a Blowfish-based crypter and
 * the password key. A supplied FileResourceManager switches file access to a transacted source
 * instead of a plain one.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class ManagerConfigurationFile implements DataFile<ManagerConfiguration> {

    public ManagerConfigurationFile(String path, FileResourceManager rm) {
        // A null resource manager selects plain, non-transacted file access.
        FileSource source = rm != null ? new TransactedFileSource(path, rm) : new FileSource(path);
        // The crypter and password key are static, so they are ready before any instance is built.
        base = new PropertiesFile(source, crypter, PASSWORD_KEY);
    }

    public boolean isAvailable() {
        return base.isAvailable();
    }

    public void write(ManagerConfiguration config) throws IOException {
        base.write(config2Properties(config));
    }

    public ManagerConfiguration read() throws IOException {
        // Failures while reading the underlying file propagate as IOException.
        return properties2Config(base.read());
    }

    private Properties config2Properties(ManagerConfiguration config) {
        DataProperties properties = new DataProperties();
        properties.setProperty(HOST_KEY, config.getHost());
        properties.setProperty(PORT_KEY, config.getPort());
        properties.setProperty(PASSWORD_KEY, config.getPassword());
        properties.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
        properties.setProperty(LOG_KEY, config.getDebug());
        return properties;
    }

    private ManagerConfiguration properties2Config(Properties properties) throws IOException {
        DataProperties p = new DataProperties(properties);
        // Missing keys fall back to the constant default host, port 20880, an empty password,
        // timeout 0 and debug off. The constructor is used directly, so stored values are not
        // range-checked the way the ManagerConfiguration setters would check them.
        return new ManagerConfiguration(p.getProperty(HOST_KEY, defaultHost),
                p.getProperty(PORT_KEY, 20880),
                p.getProperty(PASSWORD_KEY, ""),
                p.getProperty(TIMEOUT_KEY, 0),
                p.getProperty(LOG_KEY, false));
    }

    private static final String LOG_KEY;
    private static final String HOST_KEY;
    private static final String PORT_KEY;
    private static final String PASSWORD_KEY;
    private static final String TIMEOUT_KEY;
    private static final StringCrypter crypter;

    private final PropertiesFile base;
    /**
     * Static fields initialise in textual order, so defaultHost is decoded before the static block
     * sets the keys and crypter.
     */
    private static final String defaultHost = decrypt(prepare(""));

    static {
        TIMEOUT_KEY = decrypt(prepare(""));
        PORT_KEY = decrypt(prepare(""));
        HOST_KEY = decrypt(prepare(""));
        LOG_KEY = decrypt(prepare(""));
        PASSWORD_KEY = decrypt(prepare(""));
        // The Blowfish key comes from two decoded constants combined by StringTools.encode.
        crypter = StringCrypter.createBlowfishCrypter(StringTools.encode(decrypt(prepare("")), decrypt(prepare(""))));
    }

    // decodes the string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 123;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
