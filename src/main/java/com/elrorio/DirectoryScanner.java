package com.elrorio;

import java.io.File;
import java.util.Vector;

/**
 * The thread of a {@link DirectoryWatcher}: while the watcher runs, it reads
 * the files of its directory, down to the watcher's depth, once a second.
 */
class DirectoryScanner extends Thread {

	private final DirectoryWatcher watcher;

	DirectoryScanner(DirectoryWatcher watcher) {
		this.watcher = watcher;
		// Daemon, so a running scan never keeps the JVM alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		DirectoryWatcher.setRunning(watcher, true);
		while (DirectoryWatcher.isRunning(watcher)) {
			Vector files = new Vector();
			scan(DirectoryWatcher.getDirectory(watcher), DirectoryWatcher.getDepth(watcher), files);
			try {
				// An interrupt during the pause, or one set before it, ends the loop.
				sleep(1000);
			} catch (InterruptedException e) {
				DirectoryWatcher.setRunning(watcher, false);
			}
		}
	}

	/**
	 * Depth 0 lists only the directory's own entries; depth 1 adds those of its subfolders, and so
	 * on.
	 */
	private static void scan(File directory, int depth, Vector files) {
		File[] children = directory.listFiles();
		// listFiles gives null for a non-directory or an I/O error, and such a folder adds
		// nothing.
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			files.addElement(children[i]);
			if (children[i].isDirectory() && depth > 0) {
				scan(children[i], depth - 1, files);
			}
		}
	}
}
