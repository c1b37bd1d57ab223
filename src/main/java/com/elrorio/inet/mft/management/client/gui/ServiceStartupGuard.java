/*
 * Checks, when it is built, whether a named service is running and decides whether the caller may
 * go on. If the service is running, the user is asked to confirm. On yes, a stop task is waited on
 * and statistics are shown, and the guard becomes ready and records that it did this. On no, it
 * stays not ready. If the service is not running, it is ready at once. runLaunchAction later
 * toggles the service only if the guard stopped it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

public class ServiceStartupGuard {

    private static final String confirmTitle = encode(prepare(""));
    private static final String confirmMessage = encode(prepare(""));

    private final EventContext context;
    private final String serviceName;
    /**
     * false only when the user declined the confirmation.
     */
    private boolean ready;
    /**
     * Set only after the stop task and statistics display both finished without throwing.
     */
    private boolean launched;

    /**
     * Failures of the statistics or stop tasks are thrown out of the constructor.
     */
    public ServiceStartupGuard(EventContext context, String serviceName) throws Throwable {
        this.context = context;
        this.serviceName = serviceName;
        if (isServiceRunning()) {
            if (confirmLaunch()) {
                launchServices();
                launched = true;
            } else {
                // Returning here leaves ready false, and isReady tells the caller to stop.
                return;
            }
        }
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void runLaunchAction() {
        // Does nothing if the constructor did not stop the service.
        if (launched) {
            // The action is called directly, with a null event.
            new ToggleServiceAction(context, serviceName).actionPerformed(null);
        }
    }

    private boolean isServiceRunning() throws Throwable {
        // Blocks until the statistics task succeeds, and throws if it fails.
        return new StatisticsTask(context, serviceName).startAndWait().getStatistics().isRunning();
    }

    private boolean confirmLaunch() {
        return new Confirmation(context, confirmTitle, confirmMessage, 2, 2).show();
    }

    private void launchServices() throws Throwable {
        // The stop task is waited on before statistics are shown, so the display follows the
        // completed stop.
        new ServiceStopTask(context, serviceName).startAndWait();
        new ShowStatisticsAction(context, serviceName).actionPerformed(null);
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed before encoding.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // XOR-masks the string constants with a five-value key
    private static String encode(char[] chars) {
        // Keys are picked by position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
