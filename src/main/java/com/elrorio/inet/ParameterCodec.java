package com.elrorio.inet;

import com.elrorio.inet.protocol.Codec2;
import com.elrorio.inet.protocol.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the FTP server's command that carries one parameter, the user name a client logs in with
 * ({@link UserEvent}): a line of the command word and the parameter. The command word and the line charset
 * are empty, like the hidden strings of the FTP server's other codecs (no line matches it, as no line
 * matches theirs).
 */
public class ParameterCodec implements Codec2 {

    private static final String word = "";
    private static final String charset = "";

    public String getName() {
        return word;
    }

    public Class getCommandClass() {
        return UserEvent.class;
    }

    public String getHelp() {
        return word;
    }

    public boolean isFeature() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        CodecIo.writeToken(getName(), charset, false, false, out);
        CodecIo.writeToken(command.getParametersString(), charset, false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        // Returns null when the first token is not this codec's word; the comparison ignores case.
        if (!CodecIo.readToken(in, false, charset).equalsIgnoreCase(getName())) {
            return null;
        }
        // A missing parameter reads as an empty string, so create never sees null.
        String value = CodecIo.readToken(in, true, charset);
        return create(session, value == null ? "" : value);
    }

    /** The command read, from its parameter. */
    protected Command create(Session session, String value) throws IOException {
        // Subclasses override this to build another command from the same line; PathParameterCodec
        // drops the value.
        return new UserEvent(session, value);
    }
}
