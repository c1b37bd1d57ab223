/*
 * Base class for manager request handlers. It holds the event context used to look up domains, and
 * it builds OK and error replies addressed to a session and message id. Domain lookups create
 * request objects on that context, and getByName turns a missing domain into
 * ServiceNotFoundException. Error text goes through truncate, so it stays at 128 characters plus a
 * fixed suffix, and a null message becomes empty text. registerAssemblers stores assemblers on a
 * session under both their numeric message type and their message class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class AbstractManagerHandler
{
    /**
     * Cut-off used by truncate: text of this length or longer is shortened to exactly this many
     * characters before the suffix is added.
     */
    private static final int maxMessageLength = 128;

    protected final EventContext context;
    protected final Logger logger;

    /**
     * Fixed strings built once when the class loads. Index 0 names the logger, index 1 is appended
     * to truncated text, and index 2 is the error code that sendBlankError sends.
     */
    private static final String[] messages = new String[] {

        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),

    };

    /**
     * Subclasses share the context and logger set here.
     */
    protected AbstractManagerHandler(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(messages[0]);

    }

    protected Domain[] listAll()
    {
        com.elrorio.inet.mft.common.DomainListRequest request =
            new com.elrorio.inet.mft.common.DomainListRequest(context);
        return request.dispatch().getDomains();
    }

    /**
     * A null domain from DomainFinder becomes ServiceNotFoundException carrying the requested
     * name, so callers never receive null.
     */
    protected Domain getByName(String name) throws ServiceNotFoundException
    {
        com.elrorio.inet.mft.common.DomainFinder finder = new com.elrorio.inet.mft.common.DomainFinder(context, name);
        Domain service = finder.find().getDomain();
        if (service == null)
        {
            throw new ServiceNotFoundException(name);
        }

        return service;
    }

    protected void sendOk(Session s, long messageId)
    {
        new OkMsg(s, messageId).send();
    }

    /**
     * Takes the session and id from the request being answered, so the reply matches it.
     */
    protected void sendOk(ManagerMsg request)
    {
        new OkMsg(request.getSession(), request.getId()).send();
    }

    protected void sendError(Session s, long messageId, String code, String message)
    {
        // A null message is replaced by "" before it reaches truncate, which would otherwise throw
        // a NullPointerException on s.length().
        String msg = (message != null) ? truncate(message) : "";
        new ErrorMsg(s, messageId, code, msg).send();
    }

    /**
     * Throwable variants get their text from describeThrowable, so a null error gives empty text.
     */
    protected void sendError(Session s, long messageId, String code, Throwable error)
    {
        new ErrorMsg(s, messageId, code, describeThrowable(error)).send();
    }

    protected void sendError(ManagerMsg request, String code, String message)
    {
        String msg = (message != null) ? truncate(message) : "";
        new ErrorMsg(request.getSession(), request.getId(), code, msg).send();
    }

    protected void sendError(ManagerMsg request, String code, Throwable error)
    {
        new ErrorMsg(request.getSession(), request.getId(), code, describeThrowable(error)).send();
    }

    protected void sendBlankError(Session s, long messageId)
    {
        sendError(s, messageId, messages[2], "");
    }

    protected String describeThrowable(Throwable error)
    {
        if (error == null)
        {
            return "";
        }

        // When getMessage is null, toString is used instead, so the exception's type still appears
        // in the reply.
        String msg = (error.getMessage() != null) ? error.getMessage() : error.toString();
        return truncate(msg);
    }

    private String truncate(String s)
    {
        // The test is strictly less-than. A 127-character string comes back unchanged, a
        // 128-character one comes back whole with the suffix added, and a 300-character one keeps
        // its first 128 characters plus the suffix.
        return (s.length() < maxMessageLength) ? s : s.substring(0, maxMessageLength) + messages[1];
    }

    protected void registerAssemblers(Session assemblerSession, ManagerMsgAssembler[] assemblers)
    {
        for(int i = 0, suppress = suppressFlag; i < assemblers.length; i++)
        {
            ManagerMsgAssembler assembler = assemblers[i];

            // The assembler is stored under two keys, so the session can find it by wire type
            // number or by Java class.
            assemblerSession.setOption(new Integer(assembler.getMessageType()), assembler);
            assemblerSession.setOption(assembler.getMessageClass(), assembler);

            if (suppress != 0)
            {
                break;
            }
        }
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String decodeString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (char)(switch(i % 5) {
                case 0 -> 'N';
                case 1 -> '-';
                case 2 -> '\b';
                case 3 -> 'i';
                default -> '^';
            });
        }
        return (new String(chars)).intern();
    }

    public static int suppressFlag;
}
