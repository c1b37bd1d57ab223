package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.Arrays;

/**
 * Web provider configuration
 *
 */
public class WebConfiguration {

    private boolean httpEnabled;
    private String httpAddress;
    private int httpPort;
    private boolean httpsEnabled;
    private String httpsAddress;
    private int httpsPort;
    private String keyAlias;
    private String[] excludedCiphers;
    private boolean lostPasswordEnabled;
    private boolean redirectHttp;
    private boolean domainVisible;
    private String defaultDomain;

    private final static String portRangeMessage = decodeToString(toXorChars(""));

    public WebConfiguration(boolean httpEnabled, String httpAddress, int httpPort, boolean httpsEnabled,
                            String httpsAddress, int httpsPort, String keyAlias, String[] excludedCiphers,
                            boolean lostPasswordEnabled, boolean redirectHttp, boolean domainVisible, String defaultDomain) {
        boolean shared = ManagerMsg.flag;
        setHttpEnabled(httpEnabled);
        setHttpAddress(httpAddress);
        setHttpPort(httpPort);
        setHttpsEnabled(httpsEnabled);
        setHttpsAddress(httpsAddress);
        setHttpsPort(httpsPort);
        setKeyAlias(keyAlias);
        setExcludedCiphers(excludedCiphers);
        setLostPasswordEnabled(lostPasswordEnabled);
        setRedirectHttp(redirectHttp);
        setDomainVisible(domainVisible);
        setDefaultDomain(defaultDomain);
        // toggles the shared flag when the event counter is set
        if (Event.counter != 0) ManagerMsg.flag = !shared;
    }

    public WebConfiguration(WebConfiguration toClone) {
        this(toClone.getHttpEnabled(), toClone.getHttpAddress(), toClone.getHttpPort(), toClone.getHttpsEnabled(),
                toClone.getHttpsAddress(), toClone.getHttpsPort(), toClone.getKeyAlias(), toClone.getExcludedCiphers(),
                toClone.getLostPasswordEnabled(), toClone.getRedirectHttp(), toClone.getDomainVisible(), toClone.getDefaultDomain());
    }

    public WebConfiguration() {
        this(false, "", 80, false, "", 443, "", null, true, false, true, "");
    }

    /**
     * Returns HTTP provider status
     *
     * @return <code>true</code> if HTTP provider is enabled
     */
    public boolean getHttpEnabled() {
        return httpEnabled;
    }

    /**
     * Assigns HTTP provider status
     *
     * @param httpEnabled <code>true</code> to enable HTTP provider
     */
    public void setHttpEnabled(boolean httpEnabled) {
        this.httpEnabled = httpEnabled;
    }

    /**
     * Returns HTTP server address
     *
     * @return address to bind server to
     */
    public String getHttpAddress() {
        return httpAddress;
    }

    /**
     * Assigns HTTP server address
     *
     * @param httpAddress address to bind server to. Can not be <code>null</code>
     * @throws IllegalArgumentException on <code>null</code> address
     */
    public void setHttpAddress(String httpAddress) {
        Assert.notNull(httpAddress);
        this.httpAddress = httpAddress;
    }

    /**
     * Returns HTTP port
     *
     * @return HTTP port
     */
    public int getHttpPort() {
        return httpPort;
    }

    /**
     * Assigns HTTP port
     *
     * @param httpPort new port.
     * @throws IllegalArgumentException on port out of range (1-65535)
     */
    public void setHttpPort(int httpPort) {
        Assert.inRangeInclusive(httpPort, 1L, 65535L, portRangeMessage);
        this.httpPort = httpPort;
    }

    /**
     * Returns HTTPS provider status
     *
     * @return <code>true</code> if HTTPS provider is enabled
     */
    public boolean getHttpsEnabled() {
        return httpsEnabled;
    }

    /**
     * Assigns HTTPS provider status
     *
     * @param httpsEnabled <code>true</code> to enable HTTPS provider
     */
    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    /**
     * Returns HTTPS server address
     *
     * @return address to bind server to
     */
    public String getHttpsAddress() {
        return httpsAddress;
    }

    /**
     * Assigns HTTPS server address
     *
     * @param httpsAddress address to bind server to. Can not be <code>null</code>
     * @throws IllegalArgumentException on <code>null</code> address
     */
    public void setHttpsAddress(String httpsAddress) {
        Assert.notNull(httpsAddress);
        this.httpsAddress = httpsAddress;
    }

    /**
     * Returns HTTPS port
     *
     * @return HTTPS port
     */
    public int getHttpsPort() {
        return httpsPort;
    }

    /**
     * Assigns HTTPS port
     *
     * @param httpsPort new port.
     * @throws IllegalArgumentException on port out of range (1-65535)
     */
    public void setHttpsPort(int httpsPort) {
        Assert.inRangeInclusive(httpsPort, 1L, 65535L, portRangeMessage);
        this.httpsPort = httpsPort;
    }

    /**
     * Returns key alias
     *
     * @return key alias
     */
    public String getKeyAlias() {
        return keyAlias;
    }

    /**
     * Assigns key alias
     *
     * @param keyAlias new alias
     */
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    /**
     * Returns block of excluded ciphers names
     *
     * @return array of excluded ciphers names
     */
    public String[] getExcludedCiphers() {
        return excludedCiphers;
    }

    /**
     * Assigns block of excluded ciphers
     *
     * @param excludedCiphers array of ciphers names
     */
    public void setExcludedCiphers(String[] excludedCiphers) {
        this.excludedCiphers = excludedCiphers;
    }

    /**
     * Returns lost password requests enabled flag
     *
     * @return <code>true</code> if lost password requests are enabled
     */
    public boolean getLostPasswordEnabled() {
        return lostPasswordEnabled;
    }

    /**
     * Assigns lost password requests enabled flag.
     *
     * @param lostPasswordEnabled lost password requests enabled flag
     */
    public void setLostPasswordEnabled(boolean lostPasswordEnabled) {
        this.lostPasswordEnabled = lostPasswordEnabled;
    }

    /**
     * Returns HTTP redirection to HTTPS flag
     *
     * @return HTTP redirection to HTTPS flag
     */
    public boolean getRedirectHttp() {
        return redirectHttp;
    }

    /**
     * Assigns HTTP redirection to HTTPS flag.
     *
     * @param redirectHttp HTTP redirection to HTTPS flag
     */
    public void setRedirectHttp(boolean redirectHttp) {
        this.redirectHttp = redirectHttp;
    }

    /**
     * Returns domain visible flag
     *
     * @return domain visible flag
     */
    public boolean getDomainVisible() {
        return domainVisible;
    }

    /**
     * Assigns domain visible flag.
     *
     * @param domainVisible domain visible flag
     */
    public void setDomainVisible(boolean domainVisible) {
        this.domainVisible = domainVisible;
    }

    /**
     * Returns default domain
     *
     * @return default domain
     */
    public String getDefaultDomain() {
        return defaultDomain;
    }

    /**
     * Specifies default domain.
     *
     * @param defaultDomain default domain. Can not be  <code>null</code>
     * @throws IllegalArgumentException if domain is <code>null</code>
     */
    public void setDefaultDomain(String defaultDomain) {
        Assert.notNull(defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }

        WebConfiguration webConfig = (WebConfiguration) o;

        if (!(this.httpEnabled == webConfig.httpEnabled)) {
            return false;
        }
        if (!(this.httpPort == webConfig.httpPort)) {
            return false;
        }
        if (!(this.httpsEnabled == webConfig.httpsEnabled)) {
            return false;
        }
        if (!(this.httpsPort == webConfig.httpsPort)) {
            return false;
        }
        if (!Arrays.equals(this.excludedCiphers, webConfig.excludedCiphers)) {
            return false;
        }
        if (!((this.httpAddress != null
                ? this.httpAddress.equals(webConfig.httpAddress)
                : webConfig.httpAddress == null))) {
            return false;
        }
        if (!((this.httpsAddress != null
                ? this.httpsAddress.equals(webConfig.httpsAddress)
                : webConfig.httpsAddress == null))) {
            return false;
        }
        if (!((this.keyAlias != null
                ? this.keyAlias.equals(webConfig.keyAlias)
                : webConfig.keyAlias == null))) {
            return false;
        }
        if (!(this.lostPasswordEnabled == webConfig.lostPasswordEnabled)) {
            return false;
        }
        if (!(this.redirectHttp == webConfig.redirectHttp)) {
            return false;
        }
        if (!(this.domainVisible == webConfig.domainVisible)) {
            return false;
        }
        if (!((this.defaultDomain != null
                ? this.defaultDomain.equals(webConfig.defaultDomain)
                : webConfig.defaultDomain == null))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        boolean shared = ManagerMsg.flag;
        int result = httpEnabled ? 1 : 0;
        result = 31 * result + (httpAddress != null ? httpAddress.hashCode() : 0);
        result = 31 * result + httpPort;
        result = 31 * result + (httpsEnabled ? 1 : 0);
        result = 31 * result + (httpsAddress != null ? httpsAddress.hashCode() : 0);
        result = 31 * result + httpsPort;
        result = 31 * result + (keyAlias != null ? keyAlias.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(excludedCiphers);
        result = 31 * result + (lostPasswordEnabled ? 1 : 0);
        result = 31 * result + (redirectHttp ? 1 : 0);
        result = 31 * result + (domainVisible ? 1 : 0);
        result = 31 * result + (defaultDomain != null ? defaultDomain.hashCode() : 0);
        if (shared) Event.counter++;
        return result;

    }

    // string decoding helpers
    private static char[] toXorChars(String signature) {
        char[] chars = signature.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '(');
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ new char[]{
                115, 10, 32, 116, 40
            }[i % 5]);
        }
        return new String(chars).intern();
    }

}
