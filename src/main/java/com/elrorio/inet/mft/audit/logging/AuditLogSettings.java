package com.elrorio.inet.mft.audit.logging;

/**
 * The settings of an audit log.
 */
public interface AuditLogSettings {
}
