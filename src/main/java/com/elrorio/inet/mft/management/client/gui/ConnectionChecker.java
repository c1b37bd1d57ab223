/*
 * Runs as a long task that checks the manager connection can be made, prompting for host, port and
 * password when needed. execute first asks for settings if the stored password is not a valid
 * string, then runs the connection test. On a handled failure it asks whether to retry and opens
 * the settings dialog again, saving any accepted values before the next attempt. Declining the
 * retry or cancelling a dialog ends the task with an exception, and isConnected reports success as
 * the absence of an error after start returns. Each settings step reloads the configuration
 * instead of keeping a copy between calls.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ConnectionChecker extends LongTask {

    private final EventContext context;

    public ConnectionChecker(EventContext context) {
        // The title key is a static field, so it is already set when it is resolved through the
        // context here.
        super(new StringResource(context, titleKey).toString(), true);
        this.context = context;
    }

    /**
     * Success is judged only by error being null once start() has returned.
     */
    public boolean isConnected() {
        start();
        return error == null;
    }

    @Override
    protected void execute() throws Exception {
        // When no password is stored the user must supply settings before any test runs, and
        // cancelling that dialog aborts with a bare Exception.
        if (isPasswordMissing() && !editSettings(true))
                throw new Exception();
        // The loop exits only through a passing check or a thrown exception, and each pass runs a
        // fresh test after any settings the user saved.
        while (true) {
            try {
                new com.elrorio.inet.mft.management.client.ManagerConnectionTest(context).check();
                return;
            } catch (HandleException e) {
                // Short-circuit order matters: the settings dialog opens only after the user
                // agrees to retry, and a decline or a cancel rethrows the original
                // HandleException.
                if (!confirmRetry() || !editSettings(false))
                    throw e;
            }
        }
    }

    /**
     * Loads the configuration afresh, and a password that StringTools does not accept as valid
     * counts as missing.
     */
    private boolean isPasswordMissing() {
        com.elrorio.inet.mft.management.client.ConfigurationLoader loader = new com.elrorio.inet.mft.management.client.ConfigurationLoader(context).load();
        ManagerConfiguration configuration = loader.getConfiguration();
        return !StringTools.isValidString(configuration.getPassword());
    }

    private boolean confirmRetry() {
        return new Confirmation(context, confirmTitle, confirmMessage, 0, 0).show();
    }

    /**
     * Returns false when the dialog is cancelled, leaving the stored configuration untouched.
     * Otherwise it copies the panel's host, port and password into the loaded configuration and
     * writes it back to the location the loader reported. The fill flag is passed to the panel and
     * also picks the dialog title.
     */
    private boolean editSettings(boolean fill) {
        com.elrorio.inet.mft.management.client.ConfigurationLoader loader = new com.elrorio.inet.mft.management.client.ConfigurationLoader(context).load();
        ManagerConfiguration configuration = loader.getConfiguration();
        String host = configuration.getHost();
        int port = configuration.getPort();
        String password = configuration.getPassword();
        HostCredentialsPanel panel = new HostCredentialsPanel(context, host, port, password, fill);
        StandardDialog dialog = new StandardDialog(
            null, new StringResource(context, fill ? retryTitle : promptTitle).toString(), panel, context
        );
        // runDialog returns true on cancel, so in that case nothing is saved.
        if (runDialog(dialog))
            return false;

        configuration.setHost(panel.getHost());
        configuration.setPort(panel.getPort());
        configuration.setPassword(panel.getPassword());

        com.elrorio.inet.mft.management.client.ConfigurationSaver saver = new com.elrorio.inet.mft.management.client.ConfigurationSaver(context, configuration, loader.getLocation());
        saver.save();
        return true;
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and then reads whether the user
     * cancelled.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * These texts are set once, in the initialiser or the static block below, through the same two
     * helpers.
     */
    private static final String promptTitle;
    private static final String retryTitle;
    private static final String titleKey;
    private static final String confirmTitle = decodeString(toChars(""));
    private static final String confirmMessage;

    static {
        promptTitle = decodeString(toChars(""));
        retryTitle = decodeString(toChars(""));
        titleKey = decodeString(toChars(""));
        confirmMessage = decodeString(toChars(""));
    }

    /**
     * Only a one-character input is changed, by XOR with 0x73.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if ((chars.length == 1)) chars[0] = (char) (chars[0] ^ 0x73);
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5 and interns the result; index 4 falls to the
     * default key 115.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k;
            switch (i % 5) {
                case 0: {
                    k = 112;
                    break;
                }
                case 1: {
                    k = 85;
                    break;
                }
                case 2: {
                    k = 49;
                    break;
                }
                case 3: {
                    k = 126;
                    break;
                }
                default: {
                    k = 115;
                    break;
                }
            }
            chars[i] ^= k;
        }
        return new String(chars).intern();
    }
}
