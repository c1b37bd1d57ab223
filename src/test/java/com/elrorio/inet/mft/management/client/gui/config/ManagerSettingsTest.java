/*
 * Sends a saved manager connection through ClientConfiguration.create into the settings page and
 * checks that the page returns each value in its own field. The context's two bindings answer the
 * loader request and the configuration event, and create builds its result from those answers.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.management.client.ConfigurationLoader;
import com.elrorio.inet.mft.management.client.gui.ClientConfiguration;
import com.elrorio.inet.mft.management.client.gui.LocaleListener;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The settings dialog's page of the client's manager connection, as ClientConfiguration fills it. */
class ManagerSettingsTest {

    @Test
    void pageShowsTheClientsConnectionAndGivesBackEachValueInItsOwnField() throws Exception {
        CommonEventContext context = new CommonEventContext();
        ManagerConfiguration saved = new ManagerConfiguration("files.example", 20880, "", 120000L, true);
        // The handler returns the saved configuration, under the name client.cfg, to any request
        // for the loaded configuration.
        context.bind(ConfigurationLoader.class, (ConfigurationLoader.Handler) request -> request.setConfiguration(saved, "client.cfg"));
        // The fully qualified ClientConfiguration here is the one in the client package, not the
        // imported gui ClientConfiguration that create returns.
        context.bind(com.elrorio.inet.mft.management.client.gui.ConfigurationEvent.class, (LocaleListener) event ->
                event.setConfiguration(new com.elrorio.inet.mft.management.client.ClientConfiguration(new ThemeInfo("t", "c"), Locale.ENGLISH)));

        ClientConfiguration configuration = ClientConfiguration.create(context);
        assertFalse(configuration.isPasswordKept(), "a file without password does not keep it");

        ManagerConfigurationPanel page = new ManagerConfigurationPanel(context, true);
        page.setConfiguration(configuration.getManagerConfiguration());
        // The page gets the keep-password option separately from the connection, so both must be
        // set for it to show the stored state.
        page.setOptionSelected(configuration.isPasswordKept());
        ManagerConfiguration shown = page.getConfiguration();
        assertEquals("files.example", shown.getHost());
        assertEquals(20880, shown.getPort());
        assertEquals(120000L, shown.getConnectionTimeout());
        assertTrue(shown.getDebug());
        assertFalse(page.isOptionSelected());
    }
}
