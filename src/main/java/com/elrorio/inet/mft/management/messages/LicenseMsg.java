package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg extends ManagerMsg {
    private final License license;
    private final Class[] allowedDescriptors;
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo[] interfaces;

    public LicenseMsg(
            Session session,
            long id,
            License license,
            Class[] allowedDescriptors,
            boolean clientKeysAllowed,
            boolean accountQuotaAllowed,
            NetworkInterfaceInfo[] interfaces) {
        super(session, id);

        Assert.notNull(license);
        this.license = license;

        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;

        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;

        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public License getLicense() {
        return license;
    }

    public Class[] getAllowedDescriptors() {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed() {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed() {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces() {
        return interfaces;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return new StringBuilder()
                .append(labels[1]).append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LicenseMsg$Handler)handler).handle(this);
    }

    private static final String[] labels = {
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer(""))
    };

    private static char[] toCharBuffer(String arg) {
        char[] buffer = arg.toCharArray();
        if (buffer.length < 2) {
            buffer[0] ^= 31;
        }
        return buffer;
    }

    private static String xorDecode(char[] buffer) {
        for (int i = 0, buffer_length = buffer.length; i<buffer_length; i++) {
            char magicChar;
            switch (i % 5) {
            case 0 : magicChar = 122; break;
            case 1 : magicChar = 12; break;
            case 2 : magicChar = 71; break;
            case 3 : magicChar = 119; break;
            default : magicChar = 31; break;
            }
            buffer[i] ^= magicChar;
        }
        return new String(buffer).intern();
    }
}
