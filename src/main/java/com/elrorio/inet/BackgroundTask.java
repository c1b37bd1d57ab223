package com.elrorio.inet;

/**
 * Work that a {@link DispatchRunnable} runs in the background.
 */
public interface BackgroundTask
{
    /**
     * Runs on the background thread; it has no result and throws no checked exception.
     */
    void execute();
}
