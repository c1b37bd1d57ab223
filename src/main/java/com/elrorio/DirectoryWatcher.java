/*
 * Holds a directory and a scan depth and starts a DirectoryScanner, handing it this watcher. The
 * static helpers let code in the package read the directory, depth and running flag, and set that
 * flag.
 */
package com.elrorio;

import java.io.File;
import java.util.Vector;

public class DirectoryWatcher
{
	//-----------------------------------------------------------
	// Variables
	//-----------------------------------------------------------
	private boolean running = false;
	private File directory;

	private DirectoryScanner scanner;
	private Vector pending = new Vector();
	private int depth;
	//-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	public DirectoryWatcher( File directory, int depth )
	{
		this.directory = directory;
		this.depth = depth;
	}
	//-----------------------------------------------------------
	// Methods
	//-----------------------------------------------------------
	public void start()
	{
		// Synchronized so that concurrent start calls test the flag and create a scanner one at a
		// time. start leaves running unchanged, so creation is skipped only after setRunning has
		// stored true.
		synchronized( this ) {

			if ( !running )
			{
				scanner = new DirectoryScanner( this );
				scanner.start();
			}
		}
	}

	public void stop()
	{
		// Only clears the flag. The scanner object is left as it is.
		running = false;
	}

	/**
	 * Returns the value it was given, so the call can sit inside a loop condition.
	 */
	static boolean setRunning( DirectoryWatcher watcher, boolean running )
	{
		watcher.running = running;
		return running;
	}

	static File getDirectory( DirectoryWatcher watcher )
	{
		return watcher.directory;
	}

	static boolean isRunning( DirectoryWatcher watcher )
	{
		return watcher.running;
	}

	static int getDepth( DirectoryWatcher watcher )
	{
		return watcher.depth;
	}
}
