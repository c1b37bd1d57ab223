package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes the client's manager configuration back to its file.
 */
public class ConfigurationSaver {

    private final ManagerConfiguration configuration;
    private final String location;

    /**
     * The context is not used here; only the constructor below needs it to find the file.
     */
    public ConfigurationSaver(EventContext context, ManagerConfiguration configuration, String location) {
        Assert.notNull(configuration);
        Assert.notNull(location);
        this.configuration = configuration;
        this.location = location;
    }

    /**
     * The settings dialog's saver: writes to the file that {@link ConfigurationLoader} names, with the
     * password only when it is to be kept ({@link ConfigurationLoader#isPasswordKept()}).
     */
    public ConfigurationSaver(EventContext context, ManagerConfiguration configuration, boolean keepPassword) {
        // Firing ConfigurationLoader throws a HandleException if no configuration can be read, so
        // nothing is written then. When keepPassword is false a copy without the password is
        // written instead.
        this(context, keepPassword ? configuration : withoutPassword(configuration),
                new ConfigurationLoader(context).load().getLocation());
    }

    /**
     * Works on a copy so the caller's configuration keeps its password.
     */
    private static ManagerConfiguration withoutPassword(ManagerConfiguration configuration) {
        ManagerConfiguration copy = new ManagerConfiguration(configuration);
        copy.setPassword("");
        return copy;
    }

    /** Writes the file; a failure to write is thrown unchecked. */
    public void save() {
        try {
            // An IOException is rethrown as UncheckedIOException, so callers need no throws
            // clause.
            new ManagerConfigurationFile(location, null).write(configuration);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
