/*
 * Holds a file array and a thread count and starts a DirectoryWatcher2 worker, passing it this
 * object. The static helpers let same-package code read the files and thread count and set the
 * running flag.
 */
package com.elrorio;

import java.io.File;

public class FileQueueWorker
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
    private boolean running = false;
    private DirectoryWatcher2 worker;
    private File[] files;
    private int threadCount;

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public FileQueueWorker(File[] files, int threadCount)
    {
        this.files = files;
        this.threadCount = threadCount;
    }

    //-----------------------------------------------------------
    // Methods
    //-----------------------------------------------------------
    public void start()
    {
        // Synchronized so that concurrent start calls test running and create the worker one at a
        // time. The flag is set only through setRunning.
        synchronized(this) {
        	if (!running) {
        		worker = new DirectoryWatcher2(this);
        		worker.start();
        	}
        }
    }
    
    public void stop()
    {
    	// Clears the flag only. The worker object is not stopped or released here.
    	running = false;
    }

    static File[] getFiles(FileQueueWorker queueWorker)
    {
        return queueWorker.files;
    }

    /**
     * Returns its argument, so the call can be used directly inside a condition.
     */
    static boolean setRunning(FileQueueWorker queueWorker, boolean running)
    {
        queueWorker.running = running;
        return running;
    }

    static int getThreadCount(FileQueueWorker queueWorker)
    {
        return queueWorker.threadCount;
    }
}
