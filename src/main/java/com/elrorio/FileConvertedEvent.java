package com.elrorio;

import java.io.File;
import java.util.EventObject;

/**
 * Tells that a file was converted into another.
 */
public class FileConvertedEvent extends EventObject {

	private final File sourceFile;
	private final File targetFile;

	/**
	 * source is the event's origin; EventObject rejects a null one with IllegalArgumentException.
	 */
	public FileConvertedEvent(Object source, File sourceFile, File targetFile) {
		super(source);
		this.sourceFile = sourceFile;
		this.targetFile = targetFile;
	}
}
