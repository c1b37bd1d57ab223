package com.elrorio.inet.mft.management.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.util.event.Request;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class GuiClientApplicationTest {

    /**
     * The client's start, as its main runs it: the start handler sets the look and feel first, whose
     * class name is a hidden (empty) string, so the start fails there, before the main window is made.
     */
    @Test
    void startStopsAtTheHiddenLookAndFeelBeforeTheMainWindow() {
        try {
            Request.RequestException stop = assertThrows(Request.RequestException.class,
                    () -> GuiClientApplication.main(new String[0]));

            // The request gathered exactly one error.
            assertEquals(1, stop.getErrors().size());
            Throwable error = (Throwable) stop.getErrors().get(0);
            assertTrue(error instanceof RuntimeException);
            // The error's top frame is setSystemLookAndFeel itself, so it was raised there and not
            // in some call made from it.
            assertEquals("setSystemLookAndFeel", error.getStackTrace()[0].getMethodName());
            // No DomainsFrame exists, which shows the start stopped before making the main window.
            assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(frame -> frame instanceof DomainsFrame));
        } finally {
            // the start asks for decorated windows before it stops; the other tests' windows stay plain
            JFrame.setDefaultLookAndFeelDecorated(false);
            JDialog.setDefaultLookAndFeelDecorated(false);
        }
    }
}
