package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.PropertiesFile;
import com.elrorio.util.serialization.TransactedFileSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.transaction.file.FileResourceManager;

public class WebConfigurationFile implements DataFile<WebConfiguration>
{
    private static final String httpEnabledKey = decodeString(toXorChars(""));
    private static final String httpAddressKey = decodeString(toXorChars(""));
    private static final String httpPortKey = decodeString(toXorChars(""));
    private static final String httpsEnabledKey = decodeString(toXorChars(""));
    private static final String httpsAddressKey = decodeString(toXorChars(""));
    private static final String httpsPortKey = decodeString(toXorChars(""));
    private static final String keyAliasKey = decodeString(toXorChars(""));
    private static final String excludedCiphersKey = decodeString(toXorChars(""));
    private static final String lostPasswordEnabledKey = decodeString(toXorChars(""));
    private static final String redirectHttpKey = decodeString(toXorChars(""));
    private static final String domainVisibleKey = decodeString(toXorChars(""));
    private static final String defaultDomainKey = decodeString(toXorChars(""));

    private final PropertiesFile propertiesFile;

    private static final int httpDefaultPort = 80;
    private static final int httpsDefaultPort = 443;

    private static final String defaultHost = decodeString(toXorChars(""));

    public WebConfigurationFile(String filePath, FileResourceManager resourceManager)
    {
        propertiesFile = new PropertiesFile(new TransactedFileSource(filePath, resourceManager));
    }

    public boolean isAvailable()
    {
        return propertiesFile.isAvailable();
    }

    public void write(WebConfiguration value) throws IOException
    {
        propertiesFile.write(toProperties(value));
    }

    public WebConfiguration read() throws IOException
    {
        Properties properties = propertiesFile.read();
        return fromProperties(properties);
    }

    private DataProperties toProperties(WebConfiguration config)
    {
        DataProperties properties = new DataProperties();

        properties.setProperty(httpEnabledKey, config.getHttpEnabled());
        properties.setProperty(httpAddressKey, config.getHttpAddress());
        properties.setProperty(httpPortKey, config.getHttpPort());

        properties.setProperty(httpsEnabledKey, config.getHttpsEnabled());
        properties.setProperty(httpsAddressKey, config.getHttpsAddress());
        properties.setProperty(httpsPortKey, config.getHttpsPort());

        properties.setProperty(keyAliasKey, config.getKeyAlias());
        properties.setProperty(excludedCiphersKey, StringTools.combine(config.getExcludedCiphers(), ""));

        properties.setProperty(lostPasswordEnabledKey, config.getLostPasswordEnabled());
        properties.setProperty(redirectHttpKey, config.getRedirectHttp());

        properties.setProperty(domainVisibleKey, config.getDomainVisible());
        properties.setProperty(defaultDomainKey, config.getDefaultDomain());

        return properties;
    }

    private WebConfiguration fromProperties(Properties orig)
    {
        DataProperties properties = new DataProperties(orig);
        return new WebConfiguration(

            properties.getProperty(httpEnabledKey, false),
            properties.getProperty(httpAddressKey, defaultHost),
            properties.getProperty(httpPortKey, httpDefaultPort),

            properties.getProperty(httpsEnabledKey, false),
            properties.getProperty(httpsAddressKey, defaultHost),
            properties.getProperty(httpsPortKey, httpsDefaultPort),

            properties.getProperty(keyAliasKey, ""),

            StringTools.split(properties.getProperty(excludedCiphersKey, ""), "", false),

            properties.getProperty(lostPasswordEnabledKey, true),
            properties.getProperty(redirectHttpKey, false),

            properties.getProperty(domainVisibleKey, true),
            properties.getProperty(defaultDomainKey, "")
        );
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String decodeString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (char)(switch(i % 5) {
                case 0 -> 'n';
                case 1 -> '6';
                case 2 -> 'A';
                case 3 -> 'V';
                default -> '\u0002';
            });
        }
        return (new String(chars)).intern();
    }
}
