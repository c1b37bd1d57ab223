package com.elrorio;

/**
 * Tells the listeners of a transfer engine that a file was deleted.
 */
public class FileDeletedEvent {

	private final String fileName;

	/**
	 * Not an EventObject: it carries only the deleted file's name.
	 */
	public FileDeletedEvent(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
