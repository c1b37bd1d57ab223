package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationMsg extends ManagerMsg {

    private final WebConfiguration configuration;
    private final String[] defaultCiphers;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    public WebConfigurationMsg(Session session, long id, WebConfiguration configuration, String[] defaultCiphers, TaggedProperties[] loginResources, byte[] logo) {
        super(session, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(defaultCiphers);
        this.defaultCiphers = defaultCiphers;
        Assert.notNull(loginResources);
        this.loginResources = loginResources;
        Assert.notNull(logo);
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + this.id;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((WebConfigurationMsg$Handler)eventHandler).handle(this);
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] strings) {
        char[] chars = strings;
        int length = strings.length;

        for(int i = 0; length > i; ++i) {
            char[] target = chars;
            int index = i;
            char c = chars[i];
            byte key;
            switch(i % 5) {
            case 0:
                key = 37;
                break;
            case 1:
                key = 2;
                break;
            case 2:
                key = 4;
                break;
            case 3:
                key = 125;
                break;
            default:
                key = 23;
            }

            target[index] = (char)(c ^ key);
        }

        return (new String(chars)).intern();
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        int length = chars.length;
        if(length < 2) {
            chars[0] ^= 23;
        }

        return chars;
    }

    private static final String[] strings = new String[]{xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

}
