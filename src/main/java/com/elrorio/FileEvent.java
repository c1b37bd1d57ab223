/*
 * Carries the name, path, size, timestamp and directory flag of one file as an event, and hands
 * itself to a listener's visitError callback when dispatched. All fields are set once in a
 * constructor and only read afterwards. toString joins the values, each after one of four stored
 * label strings.
 */
package com.elrorio;

/**
 * Used to communicate events relating to a single {@link File}.
 */
public class FileEvent extends BaseEvent {
	private long size;
	private long lastModified;
	private String name;
	private String path;
	/**
	 * Stays false unless the six-argument constructor sets it.
	 */
	private boolean directory = false;

	private static final String[] strings = {
		decodeString(encodeChars("")), // 0
		decodeString(encodeChars("")), // 1
		decodeString(encodeChars("")), // 2
		decodeString(encodeChars(""))  // 3
	};

	public FileEvent(	Object source, String oldName, String newPath, long newSize, long oldTimestamp) {
		super(source);
		this.name = oldName;
		this.path = newPath;
		this.size = newSize;
		this.lastModified = oldTimestamp;
	}

	/**
	 * Same as the five-argument form, but also records whether the entry is a directory.
	 */
	public FileEvent(	Object source, String oldName, String newPath, long newSize, long oldTimestamp, boolean flag) {
		super(source);
		this.name = oldName;
		this.path = newPath;
		this.size = newSize;
		this.lastModified = oldTimestamp;
		this.directory = flag;
	}

	/** @return String The name. */
	public String getName() {
		return name;
	}

	/** @return boolean Whether child node represents a directory. */
	public boolean isDirectory() {
		return directory;
	}

	/** @return String The path. */
	public String getPath() {
		return path;
	}

	/** @return long The size. */
	public long getSize() {
		return size;
	}

	/** @return long The lastModified timestamp. */
	public long getLastModified() {
		return lastModified;
	}

	@Override
	public void dispatch(EngineListener listener) {
		// A null listener is ignored rather than raising an error.
		if (listener != null) {
			listener.visitError(this);
		}
	}

	/**
	 * Prints the event in a human readable fashion.
	 */
	@Override
	public String toString() {
		// Appends name, size, timestamp and path in that order, each preceded by its label; the
		// label indexes are used out of order, as 1, 2, 0, 3.
		StringBuffer buffer = new StringBuffer();
		buffer.append (strings[1]
		);
		buffer.append(name);
		buffer.append (strings[2]
		);
		buffer.append(size);
		buffer.append (strings[0]
		);
		buffer.append(lastModified);
		buffer.append (strings[3]
		);
		buffer.append(path);

		return buffer.toString();
	}

	private static char[] encodeChars(String s) {
		char[] cArray = s.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x44;
		return cArray;
	}

	/**
	 * Each character is XORed with one of five constants chosen by its index modulo 5, working
	 * from the last character back, and the result is interned.
	 */
	private static String decodeString(char[] cArray) {
		int cArrayLength = cArray.length;
		while (cArrayLength>0) {
			cArray[(cArrayLength-1)] ^= (((cArrayLength-1)%5)==0?0xF:(((cArrayLength-1)%5)==1?0x43:(((cArrayLength-1)%5)==2?0x12:(((cArrayLength-1)%5)==3?0x8:0x44))));
			cArrayLength--;
		}
		return new String(cArray).intern();
	}
}
