package com.elrorio;

import java.util.Date;

/**
 * One entry of a remote directory listing: a file or a directory.
 */
public class FileRecord {

	private String filename;
	private boolean directory;
	private long filesize;
	private Date date = new Date(0);
	private boolean readable = true;
	private boolean writable = true;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/** The same as {@link #getFilename()}. */
	public String getName() {
		return filename;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/** @return the time of {@link #getDate()} in milliseconds (0, a new record's, when it has none) */
	public long getTimestamp() {
		return date != null ? date.getTime() : 0;
	}

	public boolean isReadable() {
		return readable;
	}

	public boolean isWritable() {
		return writable;
	}
}
