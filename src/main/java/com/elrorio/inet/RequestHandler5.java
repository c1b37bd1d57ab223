/*
 * Serves data-block reads. On a dispatch event it binds DataBlockCommand requests to this visitor
 * and registers three codecs. visit finds the file channel named by the request, reads the
 * requested range and answers with the data, a status-1 reply when the read returns null, or a
 * status-4 reply on any failure.
 */
package com.elrorio.inet;

public class RequestHandler5 extends AbstractSessionHandler2 implements DataVisitor {
	public void handle(DispatchEvent e) {
		Session session = e.getSource();
		session.bind(DataBlockCommand.class, this);
		registerSerializers(session, codecs);
	}

	public void visit(DataBlockCommand request) {
		Session session = request.getSession();
		try {
			FindRequest findRequest = new FindRequest(session, request.getData());
			// The lookup result is cast to VfsFileChannel; a different handler type throws here
			// and ends in the failure reply.
			VfsFileChannel channel = (VfsFileChannel) findRequest.dispatch().getHandler();
			byte[] data = channel.read(request.getOffset(), request.getLength());
			if (data == null) {
				sendAck(session, request.getId());
			} else {
				sendResponse(session, request.getId(), data);
			}
		} catch (Throwable t) {
			sendFailure(session, request.getId());
		} finally {
			// Runs on every path, so the request is marked handled even when sending the reply
			// throws.
			request.setHandled();
		}
	}

	protected void sendResponse(Session session, long requestId, byte[] data) {
		new LongBytesCommand(session, requestId, data).send();
	}

	protected void sendAck(Session session, long requestId) {
		new IndexedEvent(session, requestId, 1).send();
	}

	protected void sendFailure(Session session, long requestId) {
		new IndexedEvent(session, requestId, 4).send();
	}

	private static final MessageCodec2[] codecs = new MessageCodec2[] {
			new DataBlockCodec(),
			new LongBytesCodec(),
			new StatusCodeCodec()
	};
}
