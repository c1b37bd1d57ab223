package com.elrorio;

import java.util.EventObject;

/**
 * Tells that a file was deleted.
 */
public class FileDeletedEvent2 extends EventObject {

	private final String path;

	/**
	 * origin must be non-null, as EventObject requires; getFile returns path.
	 */
	public FileDeletedEvent2(Object origin, String path) {
		super(origin);
		this.path = path;
	}

	public String getFile() {
		return path;
	}
}
