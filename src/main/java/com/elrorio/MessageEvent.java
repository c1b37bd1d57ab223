package com.elrorio;

/**
 * Used to communicate data to a listener
 */
public class MessageEvent extends BaseEvent {

	private String name;
	private String path;
	private String content;
	
	public MessageEvent (Object source, String name, String path, String content) {
		super (source);
		this.name = name;
		this.path = path;
		this.content = content;
	}

	/** @return String The entry content. */	
	public String getContent() {
		return content;
	}

	/** @return String The entry name. */	
	public String getName() {
		return name;
	}

	/** @return String The entry path. */	
	public String getPath() {
		return path;
	}

	@Override
	public void dispatch(EngineListener listener) {
		if (listener != null) {
			listener.visitFinish(this);
		}
	}
}
