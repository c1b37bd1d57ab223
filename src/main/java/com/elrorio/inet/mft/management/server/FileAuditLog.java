/*
 * Adapts a FileLogServiceDescriptor to the FileLogSettings and AuditLogSettings views. It
 * translates between the strategy name and directory stored in the descriptor and concrete
 * RotationPolicy2 objects. createLogStrategy builds a policy from the descriptor, and
 * setLogStrategy writes a policy back into it. Both use the same strategyNames entries, so a
 * policy written by one is read back as the same kind by the other. Verbosity comes from the
 * LogConfiguration, and the log database is the provider given at creation.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditLogSettings;
import com.elrorio.inet.mft.audit.logging.DailyRotationPolicy;
import com.elrorio.inet.mft.audit.logging.FileLogSettings;
import com.elrorio.inet.mft.audit.logging.LogConnectionProvider;
import com.elrorio.inet.mft.audit.logging.MonthlyRotationPolicy;
import com.elrorio.inet.mft.audit.logging.RotationPolicy2;
import com.elrorio.inet.mft.audit.logging.SizeRotationPolicy;
import com.elrorio.inet.mft.audit.logging.WeeklyRotationPolicy;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

import java.io.File;

final class FileAuditLog implements FileLogSettings, AuditLogSettings {

    private final LogConfiguration configuration;
    private final LogConnectionProvider logDatabase;
    private final FileLogServiceDescriptor descriptor;

    public static FileAuditLog create(LogConfiguration configuration, LogConnectionProvider logDatabase, FileLogServiceDescriptor descriptor) {
        return new FileAuditLog(configuration, logDatabase, descriptor);
    }

    /**
     * Only a fresh descriptor is supplied here; the configuration and the log database are left
     * null.
     */
    public static FileAuditLog createDefault() {
        return new FileAuditLog(null, null, new FileLogServiceDescriptor());
    }

    private FileAuditLog(LogConfiguration configuration, LogConnectionProvider logDatabase, FileLogServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.logDatabase = logDatabase;
    }

    public FileLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public LogConnectionProvider getLogDatabase() {
        return logDatabase;
    }

    public void setLogDatabase(LogConnectionProvider logDatabase) {
    }

    /**
     * The stored name is compared with the strategyNames entries: entry 0 gives monthly rotation,
     * 1 weekly, 3 daily and 4 size-based. Size-based rotation also takes the descriptor's file
     * size. Entry 2 serves only as the message of the RuntimeException thrown for any other name.
     * A null name throws NullPointerException from equals.
     */
    public RotationPolicy2 createLogStrategy() {
        String strategyName = descriptor.getStrategyName();
        // getAbsolutePath resolves a relative directory against the process working directory, so
        // a relative path such as logs becomes that directory's logs subfolder.
        String directoryName = new File(descriptor.getDirectory()).getAbsolutePath();
        if (strategyName.equals(strategyNames[0])) {
            return new MonthlyRotationPolicy(directoryName);
        } else if (strategyName.equals(strategyNames[1])) {
            return new WeeklyRotationPolicy(directoryName);
        } else if (strategyName.equals(strategyNames[3])) {
            return new DailyRotationPolicy(directoryName);
        } else if (strategyName.equals(strategyNames[4])) {
            return new SizeRotationPolicy(directoryName, descriptor.getFileSize());
        } else {
            throw new RuntimeException(strategyNames[2]);
        }
    }

    /**
     * The directory is copied first. Then the name matching the policy's class is stored, the same
     * entry createLogStrategy reads, and for size rotation so is the byte limit. A policy of none
     * of the four classes still has its directory written before the RuntimeException is thrown.
     */
    public void setLogStrategy(RotationPolicy2 strategy) {
        boolean debugEnabled = AbstractServiceHandler.debugEnabled;

        descriptor.setDirectory(strategy.getDirectory());
        if (strategy instanceof MonthlyRotationPolicy) {
            descriptor.setStrategyName(strategyNames[0]);
            if (!debugEnabled) {
                return;
            }
        }
        if (strategy instanceof WeeklyRotationPolicy) {
            descriptor.setStrategyName(strategyNames[1]);
            if (!debugEnabled) {
                return;
            }
        }
        if (strategy instanceof DailyRotationPolicy) {
            descriptor.setStrategyName(strategyNames[3]);
            if (!debugEnabled) {
                return;
            }
        }
        if (strategy instanceof SizeRotationPolicy) {
            descriptor.setStrategyName(strategyNames[4]);
            descriptor.setFileSize(((SizeRotationPolicy) strategy).getMaxBytes());
            if (!debugEnabled) {
                return;
            }
        }
        throw new RuntimeException(strategyNames[2]);
    }

    public boolean isVerbose() {
        return configuration.getVerbose();
    }

    public void setVerbose(boolean verbose) {
    }

    /**
     * Strategy names at indexes 0, 1, 3 and 4, and the unknown-strategy message at index 2, all
     * built once at class load.
     */
    private static final String[] strategyNames = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    /**
     * A one-character string gets one extra XOR before decoding. Strings of any other length pass
     * through as their raw characters.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 't';
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index modulo 5, so the keys repeat every
     * five positions. The decoded string is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 31;
                    break;
                case 1:
                    xor = 15;
                    break;
                case 2:
                    xor = 9;
                    break;
                case 3:
                    xor = 109;
                    break;
                default:
                    xor = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ xor);
        }
        return new String(chars).intern();
    }
}
