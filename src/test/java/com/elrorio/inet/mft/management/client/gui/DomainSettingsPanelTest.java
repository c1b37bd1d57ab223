/*
 * Checks that getDomain builds a descriptor from the panel's fields and that the verifier refuses
 * a domain without a name. The accepted helper is shared with other editor tests: it runs
 * isCorrect while a second thread disposes any dialog, so that the call can return.
 */
package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.Verifiable;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DomainSettingsPanelTest {

    @Test
    void changedValuesGoToTheirOwnFieldsOfTheDomain() {
        DomainSettingsPanel panel = new DomainSettingsPanel(new CommonEventContext(), new DomainDescriptor("sales", "Sales team"));

        DomainDescriptor shown = panel.getDomain();
        assertEquals("sales", shown.getName());
        assertEquals("Sales team", shown.getDescription());

        // Only the description changes, so the name must come back as before.
        panel.setDescription("Sales and marketing");
        DomainDescriptor changed = panel.getDomain();
        assertEquals("sales", changed.getName());
        assertEquals("Sales and marketing", changed.getDescription());
    }

    @Test
    void domainWithoutNameIsRefused() throws InterruptedException {
        DomainSettingsPanel panel = new DomainSettingsPanel(new CommonEventContext(), true);
        panel.setDescription("no name");
        assertFalse(accepted(panel));

        panel.setDomainName("sales");
        assertTrue(accepted(panel));
    }

    /** The verifier's answer; the message box of a refusal is closed (or, headless, cannot open). */
    static boolean accepted(Verifiable panel) throws InterruptedException {
        // Polls every 50 ms for showing dialogs, such as a refusal's message box, and disposes
        // them through invokeLater on the event thread.
        Thread closer = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && window.isShowing()) {
                        SwingUtilities.invokeLater(window::dispose);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the loop condition
                    // would not see it; returning ends the thread.
                    return;
                }
            }
        });
        // As a daemon, a closer that never ends cannot keep the JVM alive.
        closer.setDaemon(true);
        closer.start();
        try {
            return panel.isCorrect();
        } catch (RuntimeException e) {
            // When headless, the dialog cannot open, and the RuntimeException from trying
            // (HeadlessException is one) counts as a refusal.
            if (GraphicsEnvironment.isHeadless()) {
                return false;
            }
            throw e;
        } finally {
            // Interrupting and joining before returning ensures that no closer keeps disposing the
            // dialogs of the next test.
            closer.interrupt();
            closer.join();
        }
    }
}
