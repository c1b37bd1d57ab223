/*
 * Serves one connection event. It sets the connection timeout from the inherited limit, reads
 * lines up to the version line, then runs prepare and dispatch. The event is marked handled only
 * if all of these steps finish. A SecurityException closes the session without logging; any other
 * Throwable is logged at WARNING and then closes the session.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SocketRequestHandler extends AbstractRequestHandler
{
    /**
     * The logger name comes from the constant table.
     */
    private final Logger logger = Logger.getLogger(strings[3]);

    public SocketRequestHandler(long sessionTimeout)
    {
        super(sessionTimeout);
    }

    public void onChainableEvent(ChainableEvent event)
    {
        Session session = event.getSession();
        try
        {
            session.getConnection().setTimeout((int) limit);

            readRequest(session);

            prepare(session);

            dispatch(session);

            // Reached only when the timeout, read, prepare and dispatch steps all return normally.
            event.setHandled();
        }
        catch (SecurityException e)
        {
            // This clause comes before the Throwable catch, so security failures close the session
            // without a log entry.
            session.close();
        }
        catch (Throwable e)
        {
            logger.log(Level.WARNING, strings[2], e);
            session.close();
        }
    }

    private void readRequest(Session session) throws IOException
    {
        Buffer b = new Buffer(100);
        InputStream in = session.getConnection().getInputStream();
        StringBuffer currLog = new StringBuffer();

        // Each pass reads one LF-terminated sequence into the reused buffer. Lines not starting
        // with EMPTY_BYTES are appended to currLog. The loop ends only at the first line that does
        // start with EMPTY_BYTES, or on an exception.
        do
        {
            b.reset();
            IOTools.readSequence(in, b, LF, true);

            if (b.startsWith(EMPTY_BYTES))
            {
                stripLineEnding(b);

                // The line ending is stripped first, so VersionInfo receives only the line's
                // content.
                VersionInfo v = new VersionInfo(new String(b.getBuffer(), 0, b.getLength(), strings[0]));

                // The event fires before the accumulated lines and the version are logged.
                new ItemEvent2(session, v).fire();
                ConnectionLog.logLines(session, currLog.toString());
                ConnectionLog.logVersion(session, v);
                break;
            }
            else
            {
                currLog.append(new String(b.getBuffer(), 0, b.getLength(), strings[1]));
            }
        }
        while (true);
    }

    private void prepare(Session session) throws IOException
    {
        new Buffer(100);
    }

/*--------------------------------------------------
        * Construction
     *--------------------------------------------------*/

    private static final String[] strings = new String[]{
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
        decodeString(toMaskedChars("")),
    };

    private static char[] toMaskedChars(String s)
    {
        char[] cc = s.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x39;
        }
        return cc;
    }

    private static String decodeString(char[] c)
    {
        {
            int i = 0;
            for (int ic = c.length; ic > i; i++)
            {
                char[] cc = c;
                cc[i] ^= i % 5 == 0 ? 0x23 : i % 5 == 1 ?
                    0x38 : i % 5 == 2 ?
                    0x20 : i % 5 == 3 ?
                    0x7F : 0x39;
            }
        }
        return new String(c).intern();
    }

}
