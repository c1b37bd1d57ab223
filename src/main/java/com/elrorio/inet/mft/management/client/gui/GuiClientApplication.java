/*
 * Entry point for the management GUI client. main registers the Bouncy Castle provider, builds the
 * application object, which acts as the shared event context, and then fires a start request. The
 * constructor sets SSL defaults and computes the action class list. It creates the connection and
 * handler objects against this context, installs a shutdown hook, binds itself as handler for
 * ClientSettings and GetStringRequest, and fires an initialization request. The start request is
 * always fired after that initialization request. Whenever a ClientSettings is handled it receives
 * the static tables of metrics, themes, locales and event classes, plus this instance's action
 * classes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.management.client.ClientListener;
import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.ManagerConnection;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneAuthBinder;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PhoneFactorBinder;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.ConvertFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.CopyFileAction;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteAccountsAction;
import com.elrorio.inet.mft.workflow.actions.DeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFilesAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.FileTransferScriptAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.GunzipFileAction;
import com.elrorio.inet.mft.workflow.actions.GzipFileAction;
import com.elrorio.inet.mft.workflow.actions.HttpRequestAction;
import com.elrorio.inet.mft.workflow.actions.JudoScriptAction;
import com.elrorio.inet.mft.workflow.actions.MoveDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.MoveFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.RenameDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.RenameFileAction;
import com.elrorio.inet.mft.workflow.actions.RunProcessAction;
import com.elrorio.inet.mft.workflow.actions.RunReportAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SqlQueryAction;
import com.elrorio.inet.mft.workflow.actions.SystemConfigurationBackupAction;
import com.elrorio.inet.mft.workflow.actions.SystemOutAction;
import com.elrorio.inet.mft.workflow.actions.UnzipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.ZipFileAction;
import com.elrorio.util.net.SSLContextTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Serves as the context every helper object is constructed with, and answers ClientSettings and
 * GetStringRequest through its two handle methods once the constructor has bound them.
 */
public final class GuiClientApplication extends CommonEventContext implements ClientListener, GetStringRequest.Handler {

    /**
     * Passed to SSLContextTools.initDefaults as the constructor's very first step.
     */
    private static final String sslConfigPath = decodeString(
            xorChars(""));
    /**
     * Base name of the resource bundle that handle(GetStringRequest) searches, always with the
     * English locale.
     */
    private static final String bundleName = decodeString(
            xorChars(""));
    /**
     * Each ThemeInfo is built from two strings produced by decodeString, and the whole array is
     * handed to every ClientSettings.
     */
    private static final ThemeInfo[] themes = {
            new ThemeInfo(decodeString(xorChars("")), 
                    decodeString(xorChars(""))),
            new ThemeInfo(decodeString(xorChars("")), 
                    decodeString(xorChars(""))),
            new ThemeInfo(decodeString(xorChars("")), 
                    decodeString(xorChars(""))),
            new ThemeInfo(decodeString(xorChars("")), 
                    decodeString(xorChars(""))),
    };
    /**
     * Only English is offered here, while availableLocales below carries every locale the running
     * JVM reports; both arrays go to ClientSettings side by side.
     */
    private static final Locale[] locales = { Locale.ENGLISH, };
    private static final Locale[] availableLocales = Locale.getAvailableLocales();
    /**
     * Created once at class initialization, so every handled ClientSettings is given a reference
     * to this same array and these same Metrics instances.
     */
    private static final Metrics[] metrics = {
            new GeneralStatistics(),
            new TopUsers(),
            new TopHosts(),
            new TopErrors(),
            new TopUploads(),
            new TopExternalUploads(),
            new TopDownloads(),
            new TopExternalDownloads(),
            new TopAttachmentsSent(),
            new TopAttachmentsReceived(),
            new HourlyStatistics(),
            new DailyStatistics(),
            new MonthlyStatistics(),
    };
    /**
     * Passed to ClientSettings in the order listed here; unlike the action classes, this list is
     * neither sorted nor extended from the extensions directory.
     */
    private static final Class[] eventClasses = {
            AccountUpdatedEvent.class,
            AccountDeletedEvent.class,
            CommandReceivedEvent.class,
            CurrentTimeEvent.class,
            DirectoryChangeEvent.class,
            DirectoryCreateEvent.class,
            DirectoryDeleteEvent.class,
            DirectoryMonitorUpdatedEvent.class,
            DirectoryMonitorDeletedEvent.class,
            DirectoryMonitorFileAddedEvent.class,
            DirectoryMonitorFileChangedEvent.class,
            DirectoryMonitorFileDeletedEvent.class,
            DirectoryMonitorQuotaExceededEvent.class,
            DomainStartedEvent.class,
            DomainStoppedEvent.class,
            FailoverSynchronizationEvent.class,
            FileDeleteEvent.class,
            FileDownloadAbortedEvent.class,
            FileDownloadEvent.class,
            FileDownloadQuotaExceededEvent.class,
            FileDownloadStartedEvent.class,
            FileRenameEvent.class,
            FileTransferQuotaExceededEvent.class,
            FileUploadAbortedEvent.class,
            FileUploadEvent.class,
            FileUploadQuotaExceededEvent.class,
            FileUploadStartedEvent.class,
            IPBlockedEvent.class,
            LogRotatedEvent.class,
            LogUpdatedEvent.class,
            ReplySentEvent.class,
            ReportCompletedEvent.class,
            ServiceStartEvent.class,
            ServiceStopEvent.class,
            TriggerErrorEvent.class,
            AccountDisabledEvent.class,
            UserConnectEvent.class,
            UserDisconnectEvent.class,
            UserLoginEvent.class,
            UserLogoutEvent.class,
            UserPasswordChangedEvent.class,
            ExternalFileDownloadEvent.class,
            ExternalFileUploadEvent.class,
            GroupDeletedEvent.class,
            GroupUpdatedEvent.class,
            IPAccessRulesUpdatedEvent.class,
            ReverseProxyUpdatedEvent.class,
            ReverseProxyDeletedEvent.class,
            EmailFileRetrievedEvent.class,
            EmailFileSentEvent.class,
    };
    /**
     * Starting set for getActionClasses, which copies it and then adds extension classes; the
     * order here does not survive the sort there.
     */
    private static final Class[] builtInActionClasses = {
            CheckEmailAction.class,
            ConvertFileAction.class,
            CopyDirectoryAction.class,
            CopyFileAction.class,
            CreateDirectoryAction.class,
            DeleteAccountsAction.class,
            DeleteDirectoryAction.class,
            DeleteFileAction.class,
            DeleteFilesAction.class,
            DirectoryDownloadSynchronizationAction.class,
            DirectoryUploadSynchronizationAction.class,
            FileTransferScriptAction.class,
            FtpDeleteDirectoryAction.class,
            FtpDeleteFileAction.class,
            FtpDirDownloadAction.class,
            FtpDirUploadAction.class,
            FtpFileDownloadAction.class,
            FtpFileUploadAction.class,
            FtpRegexFileDownloadAction.class,
            FtpRegexFileUploadAction.class,
            FtpsDeleteFileAction.class,
            FtpsDeleteDirectoryAction.class,
            FtpsDirDownloadAction.class,
            FtpsDirUploadAction.class,
            FtpsFileDownloadAction.class,
            FtpsFileUploadAction.class,
            FtpsRegexFileDownloadAction.class,
            FtpsRegexFileUploadAction.class,
            GunzipFileAction.class,
            GzipFileAction.class,
            HttpRequestAction.class,
            JudoScriptAction.class,
            MoveDirectoryAction.class,
            MoveFileAction.class,
            PGPDecryptFileAction.class,
            PGPEncryptFileAction.class,
            RenameDirectoryAction.class,
            RenameFileAction.class,
            RunProcessAction.class,
            RunReportAction.class,
            ScpFileDownloadAction.class,
            ScpFileUploadAction.class,
            SendEmailAction.class,
            SftpDeleteFileAction.class,
            SftpDeleteDirectoryAction.class,
            SftpDirDownloadAction.class,
            SftpDirUploadAction.class,
            SftpFileDownloadAction.class,
            SftpFileUploadAction.class,
            SftpRegexFileDownloadAction.class,
            SftpRegexFileUploadAction.class,
            SqlQueryAction.class,
            SystemConfigurationBackupAction.class,
            SystemOutAction.class,
            UnzipFileAction.class,
            ZipFileAction.class,
            ZipDirectoryAction.class,
    };
    /**
     * Directory that JarClassLoader.loadClasses scans, filtered by ActionClassFilter, for extra
     * action classes.
     */
    private static final File extensionsDir = new File(decodeString(
            xorChars("")));
    /**
     * Computed once in the constructor and assigned before the ClientSettings binding, so
     * handle(ClientSettings) never sees it unset.
     */
    private final Class[] actionClasses;

    /**
     * The provider is added before construction, so it is already registered when
     * SSLContextTools.initDefaults and the rest of the constructor run.
     */
    public static void main(String[] args) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        new GuiClientApplication().start();
    }

    /**
     * Order matters: SSL defaults come first, actionClasses is filled before anything can ask for
     * settings, and InitApplicationRequest is fired only after all helpers exist and both bindings
     * are made. Any exception from these steps propagates out of main.
     */
    private GuiClientApplication() throws Exception {
        SSLContextTools.initDefaults(sslConfigPath);
        actionClasses = getActionClasses();
        // None of these objects is kept in a field; each receives this context.
        new ManagerConnection(this);
        new AuditReportInitializer(this);
        new InitApplicationHandler(this);
        new ErrorEventHandler(this);
        new NoneAuthBinder(this);
        new PhoneFactorBinder(this);
        // The hook is registered before the initialization request fires, so it is in place even
        // if initialization runs into trouble later.
        setShutdownHook();
        bind(ClientSettings.class, this);
        bind(GetStringRequest.class, this);
        new InitApplicationRequest(this).fire();
    }

    /**
     * Combines the shared static tables with the per-instance actionClasses in a single setValues
     * call.
     */
    public void handle(ClientSettings settings) {
        settings.setValues(metrics, themes, locales, availableLocales, eventClasses, actionClasses);
    }

    /**
     * Looks up the request's code in the English bundle. Any exception, such as a missing bundle,
     * a missing key or a null code, is swallowed, and setValue is then simply not called.
     */
    public void handle(GetStringRequest request) {
        try {
            request.setValue(ResourceBundle.getBundle(bundleName, Locale.ENGLISH).getString(request.getCode()));
        } catch (Exception ignore) {}
    }

    // built-in actions plus any new ones loaded from the extensions directory, sorted
    private Class[] getActionClasses() {
        // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size and
        // could not accept the extension classes added below.
        List list = new ArrayList(Arrays.asList(builtInActionClasses));
        for (Class cls : JarClassLoader.loadClasses(extensionsDir, new ActionClassFilter())) {
            // A loaded class that is already among the built-ins is skipped, so duplicates never
            // appear twice in the result.
            if (!list.contains(cls)) list.add(cls);
        }
        // The final order comes from SimpleNameComparator, not from the order of the static table
        // or the order in which classes were loaded.
        Collections.sort(list, new SimpleNameComparator(this));
        // Passing a correctly sized Class array makes toArray return that typed array, which the
        // cast relies on.
        return (Class[])list.toArray(new Class[list.size()]);
    }

    /**
     * Called from main only after the constructor has returned, so the start request always
     * follows the initialization request.
     */
    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }

    private void setShutdownHook() {
        // At JVM shutdown the hook thread runs DisposeApplicationRunnable with this context.
        Runtime.getRuntime().addShutdownHook(new Thread(new DisposeApplicationRunnable(this)));
    }

    /**
     * Changes input only when it is exactly one character long, XOR-ing that single char with
     * 0x47. Any other length is returned as a plain char array, untouched, for decodeString to
     * process.
     */
    private static char[] xorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, cycling through 24, 117,
     * 40, 86 and 71. For example, index 7 gives 7 % 5 = 2 and key 40. The passed array is
     * modified, not copied.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (i % 5) == 0 ? 24 : ((i % 5) == 1) ? 117 : ((i % 5) == 2) ? 40 : ((i % 5) == 3) ? 86 : 71;
        }
        // Interning returns the canonical String instance, so equal decoded values share one
        // object.
        return new String(chars).intern();
    }
}
