/*
 * Boots the file transfer server. main registers the BouncyCastle provider, creates the data and
 * temp directories, builds one ServerApplication and then starts it. The private constructor
 * starts a single shared FileResourceManager and wires every subsystem to this event context. Each
 * subsystem gets a TransactedFileSource bound to that manager, a Blowfish-enciphered XmlFile over
 * such a source, or an XmlFileFactory that builds them. Once wiring is done the constructor fires
 * an InitApplicationRequest; start later fires a StartApplicationRequest and begins a
 * once-per-second timer. Every string constant except the two literal ones is produced at class
 * load by passing a literal through toKeyedCharArray and then decryptString.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.CipherAlgorithm;
import com.elrorio.inet.ZlibCompression;
import com.elrorio.inet.DefaultCipher;
import com.elrorio.inet.NoCompression;
import com.elrorio.inet.DefaultMac;
import com.elrorio.inet.DiffieHellmanExchange;
import com.elrorio.inet.MacAlgorithm2;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.mft.resources.FtpResourceFactory;
import com.elrorio.inet.mft.resources.SftpResourceFactory;
import com.elrorio.inet.mft.resources.WebDavResourceFactory;
import com.elrorio.inet.mft.transport.web.accounts.password.ResetLostPasswordService;
import com.elrorio.util.net.SSLContextTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.EncipheredSource;
import com.elrorio.util.serialization.JdkLoggerFacade;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFile;
import com.elrorio.util.serialization.XmlFileFactory;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The instance is the CommonEventContext that every subsystem receives as this, so all of them are
 * built against one shared context. The class is final and its constructor is private, and main is
 * the only caller of that constructor.
 */
public final class ServerApplication extends CommonEventContext {
    /**
     * Used as the path handed to new File(...).getAbsolutePath() in createFileManager, and as the
     * first argument of the TaggedPropertiesStore in initWebService.
     */
    private static final String emptyString = "";
    /**
     * Work directory of the FileResourceManager. createDirectories makes it before the constructor
     * runs, so it exists by the time resourceManager.start() is called.
     */
    private static final String dataDirectory;
    private static final String unusedText;
    private static final String tempDirectory;
    private static final String unusedFileName;
    private static final String storeLabel;
    private static final String auditName;
    private static final String domainsDirectory;
    private static final String dbDriversFileName;
    private static final String licenseServiceName;
    private static final String heartbeatStorage;
    private static final String certificatesFileName;
    private static final String publicKeysFileName;
    private static final String keyPairsFileName;
    private static final String unusedKeysFileName;
    private static final String pgpKeysFileName;
    private static final String webConfigPath;
    private static final String webConfigName;
    private static final String legacyDomainsFile;
    private static final String firstConfigFileName;
    private static final String secondConfigFileName;
    private static final String sslConfigName;
    private static final String managerConfigFileName;
    private static final String managerName;
    private static final String securityFileName;
    private static final String transferQuotaFileName;
    private static final String failoverFileName;
    private static final String localHost;
    private static final String lostPasswordFileName;
    private static final String licenseKey;
    private static final String emptyText = "";
    private static final String storeFilePath;
    private static final String storeDirectory;
    private static final String storePrefix;
    private static final String unusedStoreSetting;
    private static final String unusedStoreName;
    private static final String accountAuthenticationName;
    private static final String dbAccessAuthenticationName;
    private static final String dbAuthenticationName;
    private static final String ldapAccessAuthenticationName;
    private static final String ldapAuthenticationName;
    private static final String customAuthenticationName;
    private static final String pamServiceName;
    private static final String ntlmServiceName;
    private static final String dbLogServiceName;
    private static final String fileLogServiceName;
    private static final String syslogServiceName;
    private static final String dbStoreServiceName;
    private static final String fileStoreServiceName;
    private static final String ftpServiceName;
    private static final String sftpServiceName;
    private static final String httpServiceName;
    private static final String webDavServiceName;
    private static final String eventServiceName;
    private static final String reportServiceName;
    private static final String resourceServiceName;
    private static final String accessRulesServiceName;
    private static final String accountAuthorizationName;
    private static final String accountTemplateName;
    private static final String ipAuthorizationName;
    private static final String maxConcurrentConnectionsName;
    private static final String connectionLimitServiceName;
    private static final String maxFileDownloadSizeName;
    private static final String maxFileUploadSizeName;
    private static final String maxSessionDownloadsName;
    private static final String maxSessionUploadsName;
    private static final String maxDownloadsName;
    private static final String maxUploadsName;
    private static final String maxTransfersName;
    private static final String directoryMonitorName;
    private static final String statisticsName;
    private static final String passwordServiceName;
    private static final String phoneFactorName;
    private static final String unusedServiceName;
    /**
     * Each key and IV pair is handed to the Blowfish source of one configuration file. The same
     * pair is used to read and to write that file, so changing either value leaves an existing
     * file unreadable with the new settings.
     */
    private static final byte[] failoverKey;
    private static final byte[] failoverIv;
    private static final byte[] httpKey;
    private static final byte[] httpIv;
    private static final byte[] transferQuotaKey;
    private static final byte[] transferQuotaIv;
    /**
     * Shared by both email configuration files built in the constructor, not by one file alone.
     */
    private static final byte[] accessKey;
    private static final byte[] accessIv;
    private static final byte[] factoryKey;
    private static final byte[] factoryIv;
    private static final byte[] securityKey;
    private static final byte[] securityIv;
    private static final byte[] lostPasswordKey;
    private static final byte[] lostPasswordIv;
    /**
     * These four string keys encipher the keystore files and go to the two-argument
     * createBlowfishSource, which takes no IV.
     */
    private static final String certificatesKey;
    private static final String publicKeysKey;
    private static final String keyPairsKey;
    private static final String pgpKeysKey;
    /**
     * Serves two roles: the repeat period of the garbage-collect timer and the time
     * stopFileManager allows the resource manager to stop.
     */
    private static final long TIMEOUT_MILLIS = 5000L;
    private static final String loggerName;
    /**
     * Runs before the constructor body, after the static initializer, so loggerName and
     * dataDirectory are already assigned when createFileManager reads them.
     */
    private final FileResourceManager resourceManager = createFileManager();
    private final Logger logger;
    /**
     * Assigned in the constructor just before scheduleGcTimer. Calling scheduleGcTimer earlier
     * would hit a null timer.
     */
    private Timer gcTimer;
    private static final String localName;
    private static final String productName;
    /**
     * A 35-slot table read by index. Slots 0 and 1 are the log messages of main and
     * stopFileManager, slots 2 to 7 are the keys used in initLicenseService, and the remaining
     * slots name SFTP algorithms. Slot 14 is the second argument of every algorithm object in
     * initSftpServiceFactory.
     */
    private static final String[] messages;
    /**
     * Built from productName with messages[7] in both of its next two arguments. The same slot is
     * also the registry key of a ManagedServiceList in initLicenseService.
     */
    private static final License license;
    /**
     * Given to LicenseManager. It is a different ManagedServiceList instance from the one
     * registered under messages[7] in initLicenseService.
     */
    private static final ServiceCatalogType serviceCatalog;

    static {
        // The size must match the highest index filled below plus one. A new slot needs this size
        // raised, or the store into it throws ArrayIndexOutOfBoundsException at class load.
        String[] values = new String[35];
        // Each blank static final field must be assigned exactly once in this block, so every
        // decoded field appears once. The order among the string fields is free; each call decodes
        // its literal on its own.
        unusedText = decryptString(toKeyedCharArray(""));
        httpServiceName = decryptString(toKeyedCharArray(""));
        securityFileName = decryptString(toKeyedCharArray(""));
        unusedFileName = decryptString(toKeyedCharArray(""));
        ldapAuthenticationName = decryptString(toKeyedCharArray(""));
        ipAuthorizationName = decryptString(toKeyedCharArray(""));
        managerName = decryptString(toKeyedCharArray(""));
        dbLogServiceName = decryptString(toKeyedCharArray(""));
        directoryMonitorName = decryptString(toKeyedCharArray(""));
        publicKeysKey = decryptString(toKeyedCharArray(""));
        accountAuthorizationName = decryptString(toKeyedCharArray(""));
        webConfigName = decryptString(toKeyedCharArray(""));
        storeDirectory = decryptString(toKeyedCharArray(""));
        fileLogServiceName = decryptString(toKeyedCharArray(""));
        unusedStoreName = decryptString(toKeyedCharArray(""));
        lostPasswordFileName = decryptString(toKeyedCharArray(""));
        dbStoreServiceName = decryptString(toKeyedCharArray(""));
        dbDriversFileName = decryptString(toKeyedCharArray(""));
        syslogServiceName = decryptString(toKeyedCharArray(""));
        maxFileUploadSizeName = decryptString(toKeyedCharArray(""));
        ftpServiceName = decryptString(toKeyedCharArray(""));
        resourceServiceName = decryptString(toKeyedCharArray(""));
        maxTransfersName = decryptString(toKeyedCharArray(""));
        webConfigPath = decryptString(toKeyedCharArray(""));
        dataDirectory = decryptString(toKeyedCharArray(""));
        reportServiceName = decryptString(toKeyedCharArray(""));
        sftpServiceName = decryptString(toKeyedCharArray(""));
        phoneFactorName = decryptString(toKeyedCharArray(""));
        maxFileDownloadSizeName = decryptString(toKeyedCharArray(""));
        loggerName = decryptString(toKeyedCharArray(""));
        fileStoreServiceName = decryptString(toKeyedCharArray(""));
        maxSessionDownloadsName = decryptString(toKeyedCharArray(""));
        pamServiceName = decryptString(toKeyedCharArray(""));
        accountTemplateName = decryptString(toKeyedCharArray(""));
        customAuthenticationName = decryptString(toKeyedCharArray(""));
        legacyDomainsFile = decryptString(toKeyedCharArray(""));
        secondConfigFileName = decryptString(toKeyedCharArray(""));
        localName = decryptString(toKeyedCharArray(""));
        licenseKey = decryptString(toKeyedCharArray(""));
        dbAccessAuthenticationName = decryptString(toKeyedCharArray(""));
        maxDownloadsName = decryptString(toKeyedCharArray(""));
        keyPairsKey = decryptString(toKeyedCharArray(""));
        accessRulesServiceName = decryptString(toKeyedCharArray(""));
        storeFilePath = decryptString(toKeyedCharArray(""));
        connectionLimitServiceName = decryptString(toKeyedCharArray(""));
        firstConfigFileName = decryptString(toKeyedCharArray(""));
        storePrefix = decryptString(toKeyedCharArray(""));
        passwordServiceName = decryptString(toKeyedCharArray(""));
        failoverFileName = decryptString(toKeyedCharArray(""));
        auditName = decryptString(toKeyedCharArray(""));
        tempDirectory = decryptString(toKeyedCharArray(""));
        certificatesFileName = decryptString(toKeyedCharArray(""));
        maxUploadsName = decryptString(toKeyedCharArray(""));
        licenseServiceName = decryptString(toKeyedCharArray(""));
        keyPairsFileName = decryptString(toKeyedCharArray(""));
        managerConfigFileName = decryptString(toKeyedCharArray(""));
        storeLabel = decryptString(toKeyedCharArray(""));
        transferQuotaFileName = decryptString(toKeyedCharArray(""));
        certificatesKey = decryptString(toKeyedCharArray(""));
        unusedStoreSetting = decryptString(toKeyedCharArray(""));
        sslConfigName = decryptString(toKeyedCharArray(""));
        statisticsName = decryptString(toKeyedCharArray(""));
        accountAuthenticationName = decryptString(toKeyedCharArray(""));
        unusedServiceName = decryptString(toKeyedCharArray(""));
        pgpKeysKey = decryptString(toKeyedCharArray(""));
        localHost = decryptString(toKeyedCharArray(""));
        domainsDirectory = decryptString(toKeyedCharArray(""));
        ntlmServiceName = decryptString(toKeyedCharArray(""));
        unusedKeysFileName = decryptString(toKeyedCharArray(""));
        productName = decryptString(toKeyedCharArray(""));
        ldapAccessAuthenticationName = decryptString(toKeyedCharArray(""));
        pgpKeysFileName = decryptString(toKeyedCharArray(""));
        webDavServiceName = decryptString(toKeyedCharArray(""));
        maxSessionUploadsName = decryptString(toKeyedCharArray(""));
        dbAuthenticationName = decryptString(toKeyedCharArray(""));
        eventServiceName = decryptString(toKeyedCharArray(""));
        maxConcurrentConnectionsName = decryptString(toKeyedCharArray(""));
        heartbeatStorage = decryptString(toKeyedCharArray(""));
        publicKeysFileName = decryptString(toKeyedCharArray(""));
        // The message slots are filled one by one, and each index is read elsewhere only by
        // number.
        values[0] = decryptString(toKeyedCharArray(""));
        values[1] = decryptString(toKeyedCharArray(""));
        values[2] = decryptString(toKeyedCharArray(""));
        values[3] = decryptString(toKeyedCharArray(""));
        values[4] = decryptString(toKeyedCharArray(""));
        values[5] = decryptString(toKeyedCharArray(""));
        values[6] = decryptString(toKeyedCharArray(""));
        values[7] = decryptString(toKeyedCharArray(""));
        values[8] = decryptString(toKeyedCharArray(""));
        values[9] = decryptString(toKeyedCharArray(""));
        values[10] = decryptString(toKeyedCharArray(""));
        values[11] = decryptString(toKeyedCharArray(""));
        values[12] = decryptString(toKeyedCharArray(""));
        values[13] = decryptString(toKeyedCharArray(""));
        values[14] = decryptString(toKeyedCharArray(""));
        values[15] = decryptString(toKeyedCharArray(""));
        values[16] = decryptString(toKeyedCharArray(""));
        values[17] = decryptString(toKeyedCharArray(""));
        values[18] = decryptString(toKeyedCharArray(""));
        values[19] = decryptString(toKeyedCharArray(""));
        values[20] = decryptString(toKeyedCharArray(""));
        values[21] = decryptString(toKeyedCharArray(""));
        values[22] = decryptString(toKeyedCharArray(""));
        values[23] = decryptString(toKeyedCharArray(""));
        values[24] = decryptString(toKeyedCharArray(""));
        values[25] = decryptString(toKeyedCharArray(""));
        values[26] = decryptString(toKeyedCharArray(""));
        values[27] = decryptString(toKeyedCharArray(""));
        values[28] = decryptString(toKeyedCharArray(""));
        values[29] = decryptString(toKeyedCharArray(""));
        values[30] = decryptString(toKeyedCharArray(""));
        values[31] = decryptString(toKeyedCharArray(""));
        values[32] = decryptString(toKeyedCharArray(""));
        values[33] = decryptString(toKeyedCharArray(""));
        values[34] = decryptString(toKeyedCharArray(""));
        // Published only after all 35 slots are filled, so any later read of messages sees decoded
        // values.
        messages = values;
        // Must come after productName and messages are assigned, because License reads both when
        // it is built.
        license =
                new License(
                        productName, messages[7], messages[7], null, null);
        // This instance is what LicenseManager receives in initLicenseService.
        serviceCatalog = new ManagedServiceList();
        // The byte arrays are set last. Nothing earlier in this block reads them; they are used
        // only when instance code runs.
        failoverKey = new byte[]{};
        failoverIv = new byte[]{};
        httpKey = new byte[]{};
        httpIv = new byte[]{};
        transferQuotaKey = new byte[]{};
        transferQuotaIv = new byte[]{};
        accessKey = new byte[]{};
        accessIv = new byte[]{};
        factoryKey = new byte[]{};
        factoryIv = new byte[]{};
        securityKey = new byte[]{};
        securityIv = new byte[]{};
        lostPasswordKey = new byte[]{};
        lostPasswordIv = new byte[]{};
    }

    /**
     * The provider is added outside the try block, before anything builds cipher sources or SSL
     * defaults. Any Exception from directory creation, construction or start is logged at SEVERE
     * with messages[0] and not rethrown, so main then returns normally.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        try {
            createDirectories();
            ServerApplication serverApplication = new ServerApplication();
            serverApplication.start();
        } catch (Exception e) {
            Logger.getLogger(loggerName).log(Level.SEVERE, messages[0], e);
        }
    }

    /**
     * FileTools.createDirectory is called for both directories in turn. An IOException from either
     * one reaches main's catch before any instance exists.
     */
    private static void createDirectories() throws IOException {
        FileTools.createDirectory(dataDirectory);
        FileTools.createDirectory(tempDirectory);
    }

    /**
     * The order of steps carries meaning. The resource manager starts first because every
     * TransactedFileSource below is bound to it. License and keystore services come before the
     * web, audit and domain layers. The application-wide request is fired only after every
     * subsystem exists.
     */
    private ServerApplication() throws Exception {
        resourceManager.start();
        logger = Logger.getLogger(loggerName);
        // SSL defaults are set from sslConfigName before any service that might open a secured
        // connection is constructed.
        SSLContextTools.initDefaults(sslConfigName);
        // The result is not stored. As with every new X(this, ...) below, the object is kept only
        // through whatever it does with the context it receives.
        new DbDriversService(
                this,
                new TransactedFileSource(dbDriversFileName, resourceManager));
        // Runs before the keystores and every later service, so license handling is wired before
        // anything that it could check.
        initLicenseService();
        TransactedFileSource certificatesSource =
                new TransactedFileSource(certificatesFileName, resourceManager);
        TransactedFileSource publicKeysSource =
                new TransactedFileSource(publicKeysFileName, resourceManager);
        TransactedFileSource keyPairsSource =
                new TransactedFileSource(keyPairsFileName, resourceManager);
        // Holds the source for pgpKeysFileName, despite its name. It is enciphered with pgpKeysKey
        // in the next statement.
        TransactedFileSource pmpKeysSource =
                new TransactedFileSource(pgpKeysFileName, resourceManager);
        // The four keystore files each get their own Blowfish source keyed by a string and no IV,
        // unlike the XML files below, which use a key and IV pair.
        new KeystoreManager(this,
                EncipheredSource.createBlowfishSource(certificatesSource, certificatesKey),
                EncipheredSource.createBlowfishSource(publicKeysSource, publicKeysKey),
                EncipheredSource.createBlowfishSource(keyPairsSource, keyPairsKey),
                EncipheredSource.createBlowfishSource(pmpKeysSource, pgpKeysKey));
        initWebService();
        // The AuditService gets auditName and a true flag and is built before the domain manager
        // wiring.
        new AuditService(this, auditName, true);
        // Builds the domain context, the service factories, the restrictions and then the
        // DomainManager, before the security, manager, email and failover handlers exist.
        initDomainManager();
        TransactedFileSource securitySource =
                new TransactedFileSource(securityFileName, resourceManager);
        XmlFile securityFile =
                new XmlFile<>(
                        EncipheredSource.createBlowfishSource(
                                securitySource, securityKey, securityIv));
        new SecurityServiceManager(this, securityFile);
        // The manager configuration file is bound to the resource manager directly and is not
        // wrapped in a Blowfish source here.
        new ManagerServerHandler(
                this,
                managerName,
                localName,
                new ManagerConfigurationFile(managerConfigFileName, resourceManager));
        // The two email configuration files use the same accessKey and accessIv pair. They differ
        // only in the file names they read.
        TransactedFileSource firstConfigSource =
                new TransactedFileSource(firstConfigFileName, resourceManager);
        XmlFile firstConfigFile =
                new XmlFile<>(
                        EncipheredSource.createBlowfishSource(
                                firstConfigSource, accessKey, accessIv));
        TransactedFileSource secondConfigSource =
                new TransactedFileSource(secondConfigFileName, resourceManager);
        XmlFile secondConfigFile =
                new XmlFile<>(
                        EncipheredSource.createBlowfishSource(
                                secondConfigSource, accessKey, accessIv));
        new EmailServiceManager(this, firstConfigFile, secondConfigFile);
        TransactedFileSource failoverSource =
                new TransactedFileSource(failoverFileName, resourceManager);
        XmlFile failoverFile =
                new XmlFile<>(
                        EncipheredSource.createBlowfishSource(
                                failoverSource, failoverKey, failoverIv));
        // The failover handler receives both localHost and localName, together with its enciphered
        // XML file.
        new FailoverServiceHandler(this, failoverFile, localHost, localName);
        TransactedFileSource transferQuotaSource =
                new TransactedFileSource(transferQuotaFileName, resourceManager);
        XmlFile transferQuotaFile =
                new XmlFile<>(
                        EncipheredSource.createBlowfishSource(
                                transferQuotaSource, transferQuotaKey, transferQuotaIv));
        new TransferQuotaManager(
                this, transferQuotaFile);
        TransactedFileSource passwordFileSource =
                new TransactedFileSource(lostPasswordFileName, resourceManager);
        XmlFile passwordXmlFile =
                new XmlFile<>(
                        EncipheredSource.createBlowfishSource(
                                passwordFileSource, lostPasswordKey, lostPasswordIv));
        new ResetLostPasswordService(this, passwordXmlFile);
        // A daemon timer, so by itself it does not keep the process running.
        gcTimer = new Timer(true);
        scheduleGcTimer();
        // The hook is registered only after all wiring has succeeded, so a failure earlier in the
        // constructor leaves no shutdown task behind.
        setShutdownHook();
        // Fired last, so every listener constructed above is already registered on this context
        // when the request goes out.
        new InitApplicationRequest(this).fire();
    }

    /**
     * Called from the field initializer before the constructor body runs. Per the Commons
     * Transaction signature the arguments are the store directory, the work directory
     * (dataDirectory), no URL-encoding of paths, and JDK logging under loggerName.
     */
    private FileResourceManager createFileManager() {
        return new FileResourceManager(new File(emptyString).getAbsolutePath(), dataDirectory, false,
                new JdkLoggerFacade(loggerName));
    }

    /**
     * Registers the license loader, the product permission check, the local-host check and the
     * license listener. Then six registries are filled and LicenseManager gets the static license
     * and serviceCatalog. The heartbeat task is built last.
     */
    private void initLicenseService() throws IOException {
        new LicenseLoader(
                this, licenseServiceName);
        new ProductPermissionChecker(this, productName);
        new LocalHostAccessChecker(this);
        new LicenseCheckListener(this);
        ServiceTypeRegistry serviceTypeRegistry = new ServiceTypeRegistry(this);
        // The keys are messages[2] through messages[7], each used exactly once, and each paired
        // with a new registry object.
        serviceTypeRegistry.register(messages[7], new ManagedServiceList());
        serviceTypeRegistry.register(messages[3], new ServiceDescriptorRegistry());
        serviceTypeRegistry.register(messages[6], new ServiceRegistry2());
        serviceTypeRegistry.register(messages[2], new DescriptorRegistry());
        serviceTypeRegistry.register(messages[5], new DefaultServiceCatalog());
        serviceTypeRegistry.register(messages[4], new ServiceCatalog());
        new LicenseManager(this, license, serviceCatalog, licenseKey);
        new HeartbeatTask(
                this, heartbeatStorage);
    }

    /**
     * The store is built from emptyString, httpServiceName, storeLabel, storeFilePath,
     * storeDirectory and storePrefix. httpServiceName and storeDirectory are passed again to
     * HttpServiceProvider in initServiceFactories.
     */
    private void initWebService() throws Exception {
        TaggedPropertiesStore taggedPropertiesStore =
                new TaggedPropertiesStore(
                        emptyString, httpServiceName, storeLabel, storeFilePath, storeDirectory, storePrefix);
        new WebConfigurationServer(this,
                taggedPropertiesStore,
                webConfigName,
                new WebConfigurationFile(webConfigPath, resourceManager));
    }

    /**
     * DomainManager is constructed last, after its service factories and restrictions. That way
     * every service manager and checker already exists when it reads domainsDirectory and
     * legacyDomainsFile.
     */
    private void initDomainManager() throws IOException {
        new DomainContextService(this);
        new ServiceTestHandler(this);
        new AccountMsgHandler(this);
        initServiceFactories();
        initRestrictions();
        new DomainManager(this, domainsDirectory, legacyDomainsFile);
    }

    /**
     * One XmlFileFactory keyed by factoryKey and factoryIv serves every service manager here. The
     * event, resource and SFTP helpers receive the same factory as their DataFileFactory.
     */
    private void initServiceFactories() {
        XmlFileFactory serviceConfigFactory = new XmlFileFactory<>(resourceManager, factoryKey, factoryIv);
        new AccountAuthenticationManager(this, accountAuthenticationName, serviceConfigFactory);
        new DBAccessAuthenticationServiceManager(this, dbAccessAuthenticationName, serviceConfigFactory);
        new DBAuthenticationServiceHandler(this, dbAuthenticationName, serviceConfigFactory);
        new LDAPAccessAuthenticationServiceManager(this, ldapAccessAuthenticationName, serviceConfigFactory);
        new LdapAuthenticationManager(this, ldapAuthenticationName, serviceConfigFactory);
        new CustomAuthenticationServiceManager(this, customAuthenticationName, serviceConfigFactory);
        new com.elrorio.inet.mft.subsystems.authentication.pam.PamServiceManager(this, pamServiceName, serviceConfigFactory);
        new com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceManager(this, ntlmServiceName, serviceConfigFactory);
        // The database log handler and the syslog manager are the only two here that take an extra
        // true argument.
        new DBLogServiceHandler(this, dbLogServiceName, serviceConfigFactory, true);
        new FileLogHandler(this, fileLogServiceName, serviceConfigFactory);
        new com.elrorio.inet.mft.subsystems.audit.syslog.SyslogManager(this, syslogServiceName, serviceConfigFactory, true);
        new DBStoreServiceManager(this, dbStoreServiceName, serviceConfigFactory);
        new FileStoreServiceHandler(this, fileStoreServiceName, serviceConfigFactory);
        new FtpServiceManager(this, ftpServiceName, serviceConfigFactory);
        initSftpServiceFactory(serviceConfigFactory);
        // A second factory with httpKey and httpIv that only HttpServiceProvider receives, next to
        // the shared service factory.
        XmlFileFactory preferencesFactory = new XmlFileFactory<>(resourceManager, httpKey, httpIv);
        // httpServiceName is passed both as the service name and again as the last argument.
        // WebDavServiceManager follows the same pattern with webDavServiceName.
        new HttpServiceProvider(this, httpServiceName, serviceConfigFactory, preferencesFactory, storeDirectory, httpServiceName);
        new WebDavServiceManager(this, webDavServiceName, serviceConfigFactory, storeDirectory, webDavServiceName);
        initEventProcessingService(serviceConfigFactory);
        new ReportServiceManager(this, reportServiceName, serviceConfigFactory);
        initResourceServiceFactory(serviceConfigFactory);
        new AccessRulesService(this, accessRulesServiceName, serviceConfigFactory);
        new AccountAuthorizationManager(this, accountAuthorizationName, serviceConfigFactory);
        new AccountTemplateService(this, accountTemplateName, serviceConfigFactory);
        new IPAuthorizationServiceManager(this, ipAuthorizationName, serviceConfigFactory);
        new MaxConcurrentConnectionsService(this, maxConcurrentConnectionsName, serviceConfigFactory);
        new MaxIPConnectionsService(this, connectionLimitServiceName, serviceConfigFactory);
        new MaxFileDownloadSizeManagerService(this, maxFileDownloadSizeName, serviceConfigFactory);
        new MaxFileUploadSizeService(this, maxFileUploadSizeName, serviceConfigFactory);
        new MaxSessionDownloadsHandler(this, maxSessionDownloadsName, serviceConfigFactory);
        new MaxSessionUploadsHandler(this, maxSessionUploadsName, serviceConfigFactory);
        new MaxDownloadsService(this, maxDownloadsName, serviceConfigFactory);
        new MaxUploadsManager(this, maxUploadsName, serviceConfigFactory);
        new MaxTransfersManager(this, maxTransfersName, serviceConfigFactory);
        new DirectoryMonitorHandler(this, directoryMonitorName, serviceConfigFactory);
        new StatisticsServiceManager(this, statisticsName, serviceConfigFactory);
        new PasswordService(this, passwordServiceName, serviceConfigFactory);
        // Unlike the other managers, this one also receives domainsDirectory.
        new com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PhoneFactorSubsystem(this, domainsDirectory, phoneFactorName, serviceConfigFactory);
    }

    /**
     * The variable resolvers and the trigger and workflow factories are all registered on this
     * context before EventServiceManager is built. That way they already exist when the event
     * service is constructed with the shared factory.
     */
    private void initEventProcessingService(DataFileFactory factory) {
        new com.elrorio.inet.mft.workflow.BooleanVariableResolver(this);
        new com.elrorio.inet.mft.workflow.ByteVariableResolver(this);
        new com.elrorio.inet.mft.workflow.IntegerVariableResolver(this);
        new com.elrorio.inet.mft.workflow.LongVariableResolver(this);
        new com.elrorio.inet.mft.workflow.ShortVariableResolver(this);
        new com.elrorio.inet.mft.workflow.StringVariableResolver(this);
        new com.elrorio.inet.mft.workflow.ActionRequestHandler(this);
        new com.elrorio.inet.mft.workflow.AccountUpdatedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.AccountDeletedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.CommandReceivedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.CurrentTimeHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryChangeHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryCreateHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryDeleteHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryUpdatedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryMonitorDeletedFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryMonitorFileAddedFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryFileChangedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryFileDeletedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.DirectoryQuotaExceededTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.DomainStartedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.DomainStoppedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.EmailFileRetrievedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.EmailFileSentTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ExternalFileDownloadWorkflow(this);
        new com.elrorio.inet.mft.workflow.ExternalFileUploadWorkflow(this);
        new com.elrorio.inet.mft.workflow.FailoverSynchronizationWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileDeleteWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileDownloadAbortedWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileDownloadWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileDownloadQuotaExceededWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileDownloadStartedWorkflow(this);
        new com.elrorio.inet.mft.workflow.FileRenameHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.FileTransferQuotaExceededHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.FileUploadAbortedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.FileUploadHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.FileUploadQuotaExceededHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.FileUploadStartedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.IPBlockedFactory(this);
        new com.elrorio.inet.mft.workflow.LogRotatedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.LogUpdatedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ReplySentTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ReportCompletedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ServiceStartTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ServiceStopTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.TriggerErrorWorkflow(this);
        new com.elrorio.inet.mft.workflow.AccountDisabledHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.UserConnectWorkflow(this);
        new com.elrorio.inet.mft.workflow.UserDisconnectWorkflow(this);
        new com.elrorio.inet.mft.workflow.UserLoginWorkflow(this);
        new com.elrorio.inet.mft.workflow.UserLogoutWorkflow(this);
        new com.elrorio.inet.mft.workflow.UserPasswordChangedWorkflow(this);
        new com.elrorio.inet.mft.workflow.GroupUpdatedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.GroupDeletedHandlerFactory(this);
        new com.elrorio.inet.mft.workflow.ReverseProxyDeletedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.ReverseProxyUpdatedTriggerFactory(this);
        new com.elrorio.inet.mft.workflow.IPAccessRulesUpdatedFactory(this);
        new EventServiceManager(this, eventServiceName, factory);
    }

    /**
     * The FTP, SFTP and WebDAV resource factories are registered before the ResourceServiceHandler
     * that uses resourceServiceName.
     */
    private void initResourceServiceFactory(DataFileFactory factory) {
        new FtpResourceFactory(this);
        new SftpResourceFactory(this);
        new WebDavResourceFactory(this);
        new ResourceServiceHandler(this, resourceServiceName, factory);
    }

    /**
     * Registers one key exchange, 13 ciphers, 3 MACs and 2 compressions, each under a name taken
     * from messages. The third argument is true for the key exchange, the first two ciphers, the
     * first two MACs and both compressions, and false for all the rest.
     */
    private void initSftpServiceFactory(DataFileFactory factory) {
        SftpServiceManager sftpServiceManager = new SftpServiceManager(this, sftpServiceName, factory);
        sftpServiceManager.addKeyExchange(
                messages[21],
                new DiffieHellmanExchange(
                        DiffieHellmanExchange.DEFAULT_PRIME, DiffieHellmanExchange.DEFAULT_GENERATOR, messages[14]),
                true);
        // The two integers pass through to CipherAlgorithm exactly as written. messages[28] and
        // messages[17] are each registered three times, with first integers 32, 24 and 16 and a
        // second integer of 16.
        sftpServiceManager.addCipher(
                messages[27], new CipherAlgorithm(messages[22], messages[14], 16, 8), true);
        sftpServiceManager.addCipher(
                messages[12], new CipherAlgorithm(messages[9], messages[14], 24, 8), true);
        // This entry and the next build identical CipherAlgorithm arguments on messages[24] but
        // register them under two names, messages[13] and messages[32].
        sftpServiceManager.addCipher(
                messages[13], new CipherAlgorithm(messages[24], messages[14], 32, 16), false);
        sftpServiceManager.addCipher(
                messages[32], new CipherAlgorithm(messages[24], messages[14], 32, 16), false);
        sftpServiceManager.addCipher(
                messages[20], new CipherAlgorithm(messages[28], messages[14], 32, 16), false);
        sftpServiceManager.addCipher(
                messages[16], new CipherAlgorithm(messages[28], messages[14], 24, 16), false);
        sftpServiceManager.addCipher(
                messages[23], new CipherAlgorithm(messages[28], messages[14], 16, 16), false);
        sftpServiceManager.addCipher(
                messages[34], new CipherAlgorithm(messages[17], messages[14], 32, 16), false);
        sftpServiceManager.addCipher(
                messages[33], new CipherAlgorithm(messages[17], messages[14], 24, 16), false);
        sftpServiceManager.addCipher(
                messages[29], new CipherAlgorithm(messages[17], messages[14], 16, 16), false);
        sftpServiceManager.addCipher(
                messages[26], new CipherAlgorithm(messages[25], messages[14], 16, 8), false);
        sftpServiceManager.addCipher(
                messages[8], new CipherAlgorithm(messages[15], messages[14], 16, 8), false);
        // messages[31] names three registrations: DefaultCipher here, DefaultMac and NoCompression
        // below, each in its own table.
        sftpServiceManager.addCipher(
                messages[31], new DefaultCipher(), false);
        // The last integer is 20 for this MAC and 16 for the next. Both pass through as written.
        sftpServiceManager.addMac(
                messages[30], new MacAlgorithm2(messages[18], messages[14], 20), true);
        sftpServiceManager.addMac(
                messages[10], new MacAlgorithm2(messages[11], messages[14], 16), true);
        sftpServiceManager.addMac(
                messages[31], new DefaultMac(), false);
        sftpServiceManager.addCompression(
                messages[19], new ZlibCompression(), true);
        sftpServiceManager.addCompression(
                messages[31], new NoCompression(), true);
    }

    /**
     * Four class checkers are registered on the context. initDomainManager calls this before
     * DomainManager is built.
     */
    private void initRestrictions() {
        new ClassAccessChecker(this);
        new ClassDenialHandler(this);
        new DeniedClassChecker(this);
        new SecurityClassChecker(this);
    }

    /**
     * java.util.Timer.schedule with a period runs with a fixed delay. The first garbage-collect
     * run comes after 1 * 60 * 1000 = 60000 ms, then again every 5000 ms after each run.
     */
    private void scheduleGcTimer() {
        gcTimer.schedule(new GarbageCollectTask(this), 1 * 60 * 1000L, TIMEOUT_MILLIS);
    }

    /**
     * Fires the start request first, then starts a new daemon timer whose CurrentTimeTask first
     * runs after 1000 ms and then every 1000 ms. That timer is kept in no field, so nothing here
     * can cancel it.
     */
    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
        Timer currentTimeTaskTimer = new Timer(true);
        currentTimeTaskTimer.schedule(new CurrentTimeTask(this), 1000L, 1000L);
    }

    /**
     * The hook thread runs ApplicationShutdownTask with this instance when the JVM shuts down.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ApplicationShutdownTask(this)));
    }

    /**
     * Allows up to TIMEOUT_MILLIS, 5000 ms, for the resource manager to stop. Its boolean result
     * is ignored. An exception is logged at WARNING with messages[1] and swallowed, so the
     * caller's shutdown steps continue.
     */
    private void stopFileManager() {
        try {
            resourceManager.stop(0, TIMEOUT_MILLIS);
        } catch (Exception e) {
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    // Lets other classes of this package stop the file manager.
    static void shutdownFileManager(ServerApplication application) {
        // Reaches the private method through the given instance. A null application throws
        // NullPointerException here.
        application.stopFileManager();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toKeyedCharArray(String str) {
        // toCharArray returns a new array, so the changes made here and in decryptString never
        // touch the literal.
        char[] chars = str.toCharArray();
        // Only a string of exactly one char gets this extra XOR with 90; all other lengths are
        // returned unchanged. For one char the net effect, with decryptString's XOR by 38 at index
        // 0, is an XOR with 90 ^ 38 = 124.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 90);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decryptString(char[] chars) {
        // Changes the array in place. Index i is XORed with the value chosen by i % 5, so index 7
        // gets 18 and index 10 starts the cycle again at 38. XOR undoes itself, so running the
        // same pass twice restores the input.
        int sl = chars.length;
        for (int i = 0; sl > i; i++) {
            // The switch sets m in every branch, because default covers remainder 4, so the
            // initial -1 is never applied.
            int m = -1;
            switch (i % 5) {
                case 0:
                    m = 38;
                    break;
                case 1:
                    m = 118;
                    break;
                case 2:
                    m = 18;
                    break;
                case 3:
                    m = 23;
                    break;
                default:
                    m = 90;
            }
            // The XOR values are all below 128, so only the low seven bits of each char can change
            // and the cast back to char loses nothing.
            chars[i] = (char) (chars[i] ^ m);
        }
        // intern returns the pooled instance, so equal decoded values share one String object.
        return new String(chars).intern();
    }
}
