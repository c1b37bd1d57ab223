/*
 * Opens a settings dialog built from the current client options and server configuration, and
 * applies both when the user confirms. If the manager binding changed, it reloads the domains in
 * the parent window. The dialog runs in a loop: a failed apply is reported and the dialog appears
 * again, while a cancel or a successful apply ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.config.SettingsNavigationPane;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class ConfigureManagerAction extends ContextAction {

    private static final String dialogTitleKey = decodeChars(toCharBuffer(""));
    private static final String name = decodeChars(toCharBuffer(""));
    private static final String tooltip = decodeChars(toCharBuffer(""));

    /**
     * Kept so that a binding change can start a LoadDomainsAction against this same window.
     */
    private final DomainsFrame parentWindow;

    public ConfigureManagerAction(DomainsFrame parentWindow) {
        super(parentWindow.getEventContext(), name, tooltip);
        // The action is triggered by Ctrl+Alt+S.
        setAccelerator(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
        Assert.notNull(parentWindow);
        this.parentWindow = parentWindow;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ClientOptions options = ClientOptions.load(context);
            ClientConfiguration configuration = ClientConfiguration.create(context);
            SettingsNavigationPane navigationPanel = new SettingsNavigationPane(context, options, configuration);

            StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), navigationPanel, context);
            // Packing is turned off so the fixed 650x550 size set next is kept.
            dialog.setPacked(false);
            dialog.setSize(650, 550);

            // runDialog returns true on cancel, so the loop body runs only after the user
            // confirms.
            while (!runDialog(dialog)) {
                // NOT CANCELED
                // Keep the current manager configuration to detect a binding change after saving.
                ManagerConfiguration curConfig = configuration.getManagerConfiguration();
                try {
                    // The edited values replace the original objects, so after a failure the next
                    // pass captures and applies the latest edits.
                    options = navigationPanel.getConfig();
                    configuration = navigationPanel.getServerConfig();
                    // Client options are applied before the server configuration. If either call
                    // throws, the error is fired and the loop shows the dialog again.
                    options.apply();
                    configuration.apply();

                    // Compares the binding captured before applying with the one now in force.
                    reconnectIfChanged(curConfig, configuration.getManagerConfiguration());
                    return;
                } catch (Throwable t) {
                	new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }

    }

    /**
     * Shows the dialog, disposes it, and then reports whether the user canceled.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void reconnectIfChanged(ManagerConfiguration cur, ManagerConfiguration config) {
        if (!cur.isSameBinding(config)) {
            // Reuses the load action to reconnect the window, passing a null event.
            new LoadDomainsAction(parentWindow).actionPerformed(null);
        }
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 70;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        for (int i = 0, size = chars.length; i < size; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'U';
                    break;
                case 1:
                    chars[i] ^= 15;
                    break;
                case 2:
                    chars[i] ^= '-';
                    break;
                case 3:
                    chars[i] ^= 'k';
                    break;
                default:
                    chars[i] ^= 'F';
            }
        }
        return new String(chars).intern();
    }

}
