/*
 * Copies one host string onto service descriptors and web configurations. FTP and SFTP descriptors
 * receive it through setHost, and a WebConfiguration receives it as both its HTTP and HTTPS
 * address; other descriptor types are left untouched. A host that StringTools.isValidString
 * rejects turns every applyHost call into a no-op.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;

class HostAddressApplier {

    private final String host;

    public HostAddressApplier(String host) {
        this.host = host;
    }

    public void applyHost(ServiceDescriptor[] serviceDescriptors) {
        // When ControlFlags.alternatePath is set, the loop stops after the first descriptor, so in
        // an array of three only index 0 is updated.
        boolean alternatePath = ControlFlags.alternatePath;
        for (int i = 0; i < serviceDescriptors.length; i++) {
            applyHost(serviceDescriptors[i]);
            if (alternatePath) break;
        }
    }

    public void applyHost(ServiceDescriptor descriptor) {
        if (!StringTools.isValidString(host)) {
            return;
        }

        if (descriptor instanceof FtpServiceDescriptor) {
            ((FtpServiceDescriptor)descriptor).setHost(host);
            // Without the flag an FTP descriptor returns here; with the flag, the SFTP check below
            // also runs for the same descriptor.
            if (!ControlFlags.alternatePath) return;
        }

        if (descriptor instanceof SftpServiceDescriptor) {
            ((SftpServiceDescriptor)descriptor).setHost(host);
        }
    }

    public void applyHost(WebConfiguration webConfiguration) {
        if (!StringTools.isValidString(host)) {
            return;
        }
        
        webConfiguration.setHttpAddress(host);
        webConfiguration.setHttpsAddress(host);
    }
}
