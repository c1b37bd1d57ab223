package com.elrorio;

/**
 * Used to communicate the name of a single {@link File}.
 */
public class NameEvent extends BaseEvent {
	private String name;

	public NameEvent (Object source, String name) {
		super (source);
		this.name = name;
	}

	/** @return String The entry name. */	
	public String getName() {
		return name;
	}

	@Override
	public void dispatch(EngineListener listener) {
		if (listener != null) {
			// Entry skipped
			listener.visitSkip(this);
		}
	}
}
