package com.elrorio.util.net;

import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Utility methods for working with <code>SSLContext</code>s.
 */
public class SSLContextTools {

    public static String X509_ALGORITHM;
    public static String DEFAULT_PROVIDER;
    public static String DEFAULT_KEYSTORE;
    public static final TrustManager[] DEFAULT_TRUST_MANAGERS;

    private static final String[] messages = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))
    };


    static {
        X509_ALGORITHM = decodeString(toScrambledChars(""));
        DEFAULT_PROVIDER = decodeString(toScrambledChars(""));
        DEFAULT_KEYSTORE = decodeString(toScrambledChars(""));
        DEFAULT_TRUST_MANAGERS = new TrustManager[]{new NullTrustManager()};
    }


    /**
     * Initializes the default values for the trust -- key -- and key store entities.
     * Default values for these fields are represented by the constants defined in this
     * very class.  Once this method has been called, you can call the
     * <code>{@link #getKeyManagers(java.security.KeyStore, char[], String)}</code> and
     * <code>{@link #getTrustManagers(java.security.KeyStore, String)}</code> methods
     * without having to defined the <code>X509_ALGORITHM</code> or <code>DEFAULT_PROVIDER</code>.
     * @param fileName a file name containing the X509 algorithm, default key store type, and
     *                 active security provider.
     */
    public static void initDefaults(String fileName){
        try{
            FileSource source = new FileSource(fileName);
            PropertiesFile properties = new PropertiesFile(source);

            Properties props = properties.read();
            X509_ALGORITHM = props.getProperty(messages[4], X509_ALGORITHM);
            DEFAULT_PROVIDER = props.getProperty(messages[3], DEFAULT_PROVIDER);
            DEFAULT_KEYSTORE = props.getProperty(messages[2], DEFAULT_KEYSTORE);
        }
        catch (Exception e){
            Logger logger = Logger.getLogger(messages[1]);
            Level level = Level.CONFIG;
            Throwable t = e;
            String msg = messages[5];
            logger.log(level, msg, t);
        }
    }


    /**
     * Obtains an array key managers for the specified arguments.
     * @param keyStore the key store.
     * @param keysPass the key store pass.
     * @param provider the security provider.
     * @return an array of key managers.
     * @throws SSLContextTools.CreationException if a problem occurs
     * reading from the key store.
     */
    public static KeyManager[] getKeyManagers(KeyStore keyStore, char[] keysPass, String provider) throws CreationException{
        try{
            provider = adjustProvider(provider);
            KeyManagerFactory factory = StringTools.isValidString(provider)
                    ? KeyManagerFactory.getInstance(X509_ALGORITHM, provider)
                    : KeyManagerFactory.getInstance(X509_ALGORITHM);
            factory.init(keyStore, keysPass);

            return factory.getKeyManagers();
        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }


    /**
     * Obtains an array of trust managers for the specified
     * arguments.  If no trust managers are found, we will
     * attempt to return a one element array containing a
     * null trust manager.  The returned array might contain
     * other trust managers.
     * @param keyStoreName the key store.
     * @param provider the security provider.
     * @return an array of trust managers.
     * @throws SSLContextTools.CreationException if any problems occur
     * with the key store.
     */
    public static TrustManager[] getTrustManagers(KeyStore keyStoreName, String provider) throws CreationException{
        try{
            provider = adjustProvider(provider);
            TrustManagerFactory trustManagerFactory = StringTools.isValidString(provider)
                    ? TrustManagerFactory.getInstance(X509_ALGORITHM, provider)
                    : TrustManagerFactory.getInstance(X509_ALGORITHM);
            trustManagerFactory.init(keyStoreName);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            return trustManagers.length > 0
                    ? trustManagers
                    : DEFAULT_TRUST_MANAGERS;

        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }


    /**
     * Creates an in-memory key store containing the specified
     * <code>key</code> and <code>chain</code> elements.
     * @param key the key object.
     * @param chain the certificate chain.
     * @param provider the security provider.
     * @return an in-memory key store.
     * @throws SSLContextTools.CreationException if any errors occur
     * obtaining the key store
     */
    public static KeyStore createKeyStore(String alias, PrivateKey key, Certificate[] chain, Certificate[] trusted, String provider) throws CreationException{
        try{
            KeyStore keyStore = KeyStoreTools.createNew(DEFAULT_KEYSTORE, provider);
            keyStore.setKeyEntry(alias, key, new char[0], chain);
            for (int i = 0; trusted != null && i < trusted.length; i++)
                keyStore.setCertificateEntry(Integer.toString(i), trusted[i]);

            return keyStore;
        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }

    /**
     * Creates an <code>SSLContext</code> from an in-memory key store
     * containing the specified <code>key</code> and <code>chain</code> elements.
     * @param keyAlgorithm the SSL protocol.
     * @param key the key object.
     * @param chain the certificate chain.
     * @param provider the security provider.
     * @return an SSL Context
     * @throws SSLContextTools.CreationException if any errors occur
     * obtaining the key store
     */
    public static SSLContext create(String keyAlgorithm, PrivateKey key, Certificate[] chain, String provider) throws CreationException{
        try{
            String alias = messages[0];
            KeyStore keyStore = createKeyStore(alias, key, chain, null, null);

            provider = adjustProvider(provider);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(X509_ALGORITHM, provider);
            kmf.init(keyStore, new char[0]);

            SSLContext context = SSLContext.getInstance(keyAlgorithm, provider);
            context.init(kmf.getKeyManagers(), null, new SecureRandom());

            return context;
        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }

    /**
     * Creates an <code>SSLContext</code> from an in-memory key store containing the specified
     * <code>key</code> and <code>chain</code> and <code>trusted</code> certificates.
     * @param keyAlgorithm the SSL protocol.
     * @param key the key object.
     * @param chain the certificate chain.
     * @param trusted the trusted certificates.
     * @param provider the security provider.
     * @return an SSL Context
     * @throws SSLContextTools.CreationException if any errors occur
     * obtaining the key store
     */
    public static SSLContext create(String keyAlgorithm, PrivateKey key, Certificate[] chain, Certificate[] trusted, String provider) throws CreationException{
        try{
            String alias = messages[0];
            KeyStore keyStore = createKeyStore(alias, key, chain, trusted, null);

            provider = adjustProvider(provider);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(X509_ALGORITHM, provider);
            kmf.init(keyStore, new char[0]);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(X509_ALGORITHM, provider);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance(keyAlgorithm, provider);
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
            return context;
        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }


    /**
     * Obtains a new <code>SSLContext</code> with the specified data.
     * @param protocol the protocol.
     * @param keyManagers the key manager array.
     * @param trustManagers the trust manager array.
     * @param provider the security provider.
     * @return a SSL context object.
     * @throws SSLContextTools.CreationException if any problems occur
     * obtaining or initializing the SSL context object.
     */
    public static SSLContext create(String protocol, KeyManager[] keyManagers, TrustManager[] trustManagers, String provider) throws CreationException{
        try{
            provider = adjustProvider(provider);
            SSLContext context = StringTools.isValidString(provider)
                    ? SSLContext.getInstance(protocol, provider)
                    : SSLContext.getInstance(protocol);
            context.init(keyManagers, trustManagers, new SecureRandom());

            return context;
        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }


    /**
     * Obtains a new <code>SSLContext</code> with the specified data.
     * @param protocol the communication protocol.
     * @param keyStoreName the key store.
     * @param keysPass the key store, keys pass.
     * @param provider the security provider.
     * @return a SSL context object.
     * @throws SSLContextTools.CreationException if any problems occur
     * obtaining or initializing the SSL context object.
     */
    public static SSLContext create(String protocol, KeyStore keyStoreName, char[] keysPass, String provider) throws CreationException{
        KeyManager[] keyManagers = getKeyManagers(keyStoreName, keysPass, provider);
        TrustManager[] trustManagers = getTrustManagers(keyStoreName, provider);

        return create(protocol, keyManagers, trustManagers, provider);
    }

    /**
     * Obtains a new <code>SSLContext</code> with the specified data.
     * @param protocol the communication protocol.
     * @param keyStoreFile the key store file.
     * @param keysPass the key store, keys pass.
     * @param provider the security provider.
     * @return a SSL context object.
     * @throws SSLContextTools.CreationException if any problems occur
     * obtaining or initializing the SSL context object.
     */
    public static SSLContext create(String protocol, String keyStoreFile, char[] keysPass, String provider) throws CreationException{
        try{
            KeyStore keyStore = KeyStoreTools.load(keyStoreFile, keysPass);
            return create(protocol, keyStore, keysPass, provider);
        }
        catch (Exception e){
            throw new CreationException(e);
        }
    }


    private static String adjustProvider(String provider){
        return StringTools.isValidString(provider) ? provider : DEFAULT_PROVIDER;
    }

    /**
     * Converts the string to characters; a one-character string
     * has its character XORed with a fixed key.
     */
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x62;
        return chars;
    }

    /**
     * XORs each character with a key cycling over five values
     * and returns the interned result.
     */
    private static String decodeString(char[] mess) {
        for (int i = 0, len = mess.length; i < len; i++) {
            mess[i] ^= 
                    switch(i % 5) {
                    case 0: yield 0x6F;
                    case 1: yield 0x50;
                    case 2: yield 0x1F;
                    case 3: yield 0xE;
                    default: yield 0x62;
                    };
        }
        return new String(mess).intern();
    }

    /**
     * Thrown when an SSL context, its key or trust managers
     * or its key store cannot be created.
     */
    public static class CreationException extends Exception{
        CreationException(Throwable cause){
            super(cause);
        }
    }
}
