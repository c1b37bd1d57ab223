/*
 * Presents an FtpConfiguration, a domain, locales and a key pair name as an SslConfig for the FTP
 * server. The flag and value getters read the configuration on every call, so later changes to
 * that object show up directly. Key material is not stored. Each request for the private key or
 * the certificate chain dispatches a new KeyPairEvent on the domain with the key pair name.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ftp.SslConfig;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

final class FtpServerSettings implements SslConfig {
    private final Domain domain;
    private final Locale[] locales;
    private final FtpConfiguration ftpConfiguration;
    private final String keyPairName;

    /**
     * Domain, locales and configuration must be non-null. The key pair name is not checked and is
     * passed unchanged to each KeyPairEvent.
     */
    public FtpServerSettings(Domain domain, Locale[] locales, FtpConfiguration ftpConfiguration, String keyPairName) {
	Assert.notNull(domain);
	this.domain = domain;
	Assert.notNull(locales);
	this.locales = locales;
	Assert.notNull(ftpConfiguration);
	this.ftpConfiguration = ftpConfiguration;
	this.keyPairName = keyPairName;
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes these settings.
     */
    public Locale[] getLocales() {
	return this.locales;
    }

    public String getServerName() {
	return this.ftpConfiguration.getWelcomeMessage();
    }

    public long getTimeoutMillis() {
	return this.ftpConfiguration.getCommandConnectionTimeout();
    }

    public boolean isLoggingEnabled() {
	return this.ftpConfiguration.getBlockPasvAttack();
    }

    public boolean isAnonymousAllowed() {
	return this.ftpConfiguration.getBlockBounceAttack();
    }

    public PrivateKey getPrivateKey() {
	// Each call dispatches its own KeyPairEvent, so the key and the chain come from two separate
	// lookups.
	return new KeyPairEvent(this.domain, this.keyPairName).dispatch().getPrivateKey();
    }

    public Certificate[] getCertificateChain() {
	return new KeyPairEvent(this.domain, this.keyPairName).dispatch().getCertificates();
    }

    public boolean isShutdownSsl() {
	return this.ftpConfiguration.getShutdownSsl();
    }

    public boolean isShutdownOnClose() {
	return this.ftpConfiguration.getShutdownDataSsl();
    }

    public boolean isRequireClientAuth() {
	return this.ftpConfiguration.getDataNeedClientAuth();
    }

    public boolean isNeedClientAuth() {
	return this.ftpConfiguration.getCommandNeedClientAuth();
    }

    public boolean isImplicitSsl() {
	return this.ftpConfiguration.isForceDataChannelEncryption();
    }

    public String[] getCipherSuites() {
	return this.ftpConfiguration.getCipherSuites();
    }
}
