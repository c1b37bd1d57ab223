package com.elrorio.inet;

/**
 * Serves the request to rename a file in the third version of the file
 * transfer protocol, whose status replies carry a message and a language.
 */
public class RenameV3Handler extends RenameHandler {

    private static final MessageCodec2[] codecs = {new RenameRequestCodec(), new StatusCodec()};

    @Override
    public void handle(DispatchEvent event) {
        Session session = event.getSource();
        // Rename requests on the session go to this handler from now on.
        session.bind(CredentialEvent.class, this);
        registerSerializers(session, codecs);
    }

    @Override
    protected void sendSuccess(Session session, long requestId) {
        new ArgumentsEvent(session, requestId, 0, "", "").send();
    }

    @Override
    protected void sendFailure(Session session, long requestId, Throwable cause) {
        // A SecurityException gets status 3, any other cause 4; message and language stay empty.
        new ArgumentsEvent(session, requestId, cause instanceof SecurityException ? 3 : 4, "", "").send();
    }
}
