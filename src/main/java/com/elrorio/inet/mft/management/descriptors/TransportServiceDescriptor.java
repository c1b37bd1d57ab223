package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks the settings of a domain's transport service (FTP, SFTP, HTTP, WebDAV).
 */
public interface TransportServiceDescriptor extends ServiceDescriptor {
}
