package com.elrorio;

import java.util.EventObject;

/**
 * Tells that a file was copied: its path and the path of the copy.
 */
public class FileCopiedEvent extends EventObject {

	private final String sourcePath;
	private final String targetPath;

	public FileCopiedEvent(Object origin, String sourcePath, String targetPath) {
		super(origin);
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}

	/** @return the path of the copied file. */
	@Override
	public String getSource() {
		// Overrides EventObject.getSource with the path, so the origin passed to the constructor
		// can't be read through it.
		return sourcePath;
	}

	public String getTarget() {
		return targetPath;
	}
}
