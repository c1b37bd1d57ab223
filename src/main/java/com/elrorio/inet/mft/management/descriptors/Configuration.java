package com.elrorio.inet.mft.management.descriptors;

/**
 * Marks a configuration of a domain's protocol (FTP, SFTP, HTTP, WebDAV, log): a bean that
 * the management messages carry as XML between the clients and the server.
 */
public interface Configuration {
}
