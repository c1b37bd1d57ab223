/*
 * On dispatch it binds itself as the session's handler for LongPayloadCommand and registers two
 * codecs. Each such command then starts a session, with the command's id passed as the window
 * size.
 */
package com.elrorio.inet;

public class ServiceBinder extends AbstractSessionHandler2 implements
		LongPayloadCommandHandler {

	private static final MessageCodec2[] HANDLERS = {new LongPayloadCodec(),
			new StatusCodeCodec()
	};

	public void handle(DispatchEvent event) {
		Session session = event.getSource();
		session.bind(LongPayloadCommand.class, this);
		this.registerSerializers(session, HANDLERS);
	}

	public void onLongPayloadCommand(LongPayloadCommand event) {
		startSession(event.getSession(), event.getId());
		event.setHandled();
	}

	protected void startSession(Session session, long windowSize) {
		new IndexedEvent(session, windowSize, 8).send();
	}
}
