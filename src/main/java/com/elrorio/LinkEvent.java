package com.elrorio;

/**
 * Tells that a file was transferred: its name, its path, the bytes moved (-1
 * when the transfer failed) and the milliseconds it took.
 */
public class LinkEvent extends BaseEvent {

	private final String name;
	private final String path;
	private final long size;
	private final long time;

	public LinkEvent(Object source, String name, String path, long size, long time) {
		super(source);
		this.name = name;
		this.path = path;
		// -1 marks a failed transfer.
		this.size = size;
		this.time = time;
	}

	@Override
	public void dispatch(EngineListener listener) {
		// A null listener is skipped; otherwise the event hands itself to visitLink.
		if (listener != null) {
			listener.visitLink(this);
		}
	}
}
