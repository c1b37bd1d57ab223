package com.elrorio;

import java.util.EventObject;

/**
 * Tells that a file was moved: its old path and its new one.
 */
public class FileMovedEvent extends EventObject {

	private final String sourcePath;
	private final String targetPath;

	public FileMovedEvent(Object origin, String sourcePath, String targetPath) {
		super(origin);
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
	}

	/** @return the old path of the moved file. */
	@Override
	public String getSource() {
		// As in FileCopiedEvent, getSource gives the old path, not the origin passed to the
		// constructor.
		return sourcePath;
	}

	public String getTarget() {
		return targetPath;
	}
}
