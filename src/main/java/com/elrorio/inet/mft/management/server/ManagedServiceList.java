package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;

import java.util.Arrays;
import java.util.List;

/**
 * The terms of the default licence type, the one the server runs under while no licence is
 * installed. Its own terms are not known here: it holds the strictest of the other licence
 * types' terms (the fewest domains, accounts and connections that any of them allows).
 */
public class ManagedServiceList implements ServiceCatalogType {

    private static final List descriptorClasses = Arrays.asList(new Class[]{
        StatisticsServiceDescriptor.class,
        FtpServiceDescriptor.class,
        SftpServiceDescriptor.class,
        HttpServiceDescriptor.class,
        FileLogServiceDescriptor.class,
        DBLogServiceDescriptor.class,
        SyslogServiceDescriptor.class,
        FileStoreServiceDescriptor.class,
        DBStoreServiceDescriptor.class,
        AccountAuthenticationServiceDescriptor.class,
        DBAccessAuthenticationServiceDescriptor.class,
        DBAuthenticationServiceDescriptor.class,
        LDAPAccessAuthenticationServiceDescriptor.class,
        LDAPAuthenticationServiceDescriptor.class,
        CustomAuthenticationServiceDescriptor.class,
        PamAuthenticationServiceDescriptor.class,
        NtlmServiceDescriptor.class,
        ReportServiceDescriptor.class,
        IPAccessServiceDescriptor.class,
        IPAuthorizationServiceDescriptor.class,
        AccountAuthorizationServiceDescriptor.class,
        MaxConcurrentConnectionsServiceDescriptor.class,
        MaxFileDownloadSizeServiceDescriptor.class,
        MaxFileUploadSizeServiceDescriptor.class,
        MaxIPConnectionsServiceDescriptor.class,
        MaxSessionDownloadsServiceDescriptor.class,
        MaxSessionUploadsServiceDescriptor.class,
        MaxUploadsServiceDescriptor.class,
        MaxDownloadsServiceDescriptor.class,
        MaxTransfersServiceDescriptor.class,
        EventServiceDescriptor.class,
        DirectoryMonitorServiceDescriptor.class,
        ResourceServiceDescriptor.class,
        PasswordServiceDescriptor.class,
        AccountTemplateServiceDescriptor.class,
    });

    public TimeWindow getDescriptorLimit() {
        return new TimeWindow(2L, 0L);
    }

    public TimeWindow getDeviceLimit() {
        return new TimeWindow(1L, 0L);
    }

    public TimeWindow getConnectionLimit() {
        return new TimeWindow(1L, 0L);
    }

    public Class[] getServiceTypes() {
        return (Class[]) descriptorClasses.toArray(new Class[descriptorClasses.size()]);
    }

    public boolean isConfigChangeAllowed() {
        return true;
    }

    public boolean getOptions() {
        return true;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    public boolean isAppletKeyRestricted() {
        return true;
    }

    public boolean isClassAllowed(Class klass) {
        return false;
    }
}
