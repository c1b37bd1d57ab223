package com.elrorio.util.cli;

/**
 * Hides what the user types on the console: while it runs, it overwrites the
 * echoed input with the mask character.
 */
public class MaskingThread extends Thread {

    private final char mask;
    private volatile boolean masking = true;

    public MaskingThread(char mask) {
        this.mask = mask;
        // Daemon, so a thread still masking never keeps the program from exiting.
        setDaemon(true);
        setPriority(Thread.MAX_PRIORITY);
    }

    public void run() {
        while (masking) {
            // "\010" is backspace: each pass steps back over the last echoed character and prints
            // the mask over it.
            System.out.print("\010" + mask);
            System.out.flush();
            try {
                // One millisecond between passes; an interrupt ends the thread like stopMasking
                // does.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Stops the masking. */
    public void stopMasking() {
        masking = false;
    }
}
