package com.elrorio;

/**
 * Used to communicate events relating to a single {@link File}.
 */
public class TransferEvent extends BaseEvent {

	/** Transfer has started. */
	public static final int TYPE_START = 0;
	
	/** Transfer has ended. */
	public static final int TYPE_END = 1;
	
	private long size;
	private long lastModified;
	private String name;
	private String path;
	private int type;
	
	public TransferEvent(Object source, String oldName, String newPath, int newType, long newSize, long oldTimestamp) {
		super(source);
		this.name = oldName;
		this.path = newPath;
		this.type = newType;
		this.size = newSize;
		this.lastModified = oldTimestamp;
	}

	/** @return int The type. */	
	public int getType() {
		return type;
	}
	
	/** @return String The name. */	
	public String getName() {
		return name;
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
		// Transfer progress
		if (listener != null) {
			listener.visitProgress(this);
		}
	}
}
