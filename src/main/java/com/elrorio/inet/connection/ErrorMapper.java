/*
 * Turns server status codes into client exceptions. wrapError starts from an
 * UnexpectedResponseException whose target holds the StatusMessage, keeps that exception as the
 * cause, and uses a file name for the not-found and access-denied cases. fromResponse starts from
 * a StatusMessage and an optional server message and attaches no cause. In both, codes 1, 4, 5, 7
 * and 8 give fixed messages, 2 and 3 give NoSuchRemoteFileException and FileAccessDeniedException,
 * and any other code uses the given message or falls back to the same text as code 4.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.StatusMessage;

public class ErrorMapper
{
    private final static String[] strings;

    /**
     * Private, so the class is used only through its static methods.
     */
    private ErrorMapper()
    {
    }

    /**
     * Precondition: c.getTarget() must be a StatusMessage, or the cast throws ClassCastException;
     * ProtocolClient.delete passes the remote name as file.
     */
    public static ClientException wrapError(UnexpectedResponseException c, String file)
    {
        switch (((StatusMessage) c.getTarget())
                .getCode())
        {
            case 1:
                return
                        new ClientException(
                                strings[0], c);
            case 8:
                return
                        new ClientException(
                                strings[3], c);
            case 2:
                return
                        new NoSuchRemoteFileException(file);
            case 3:
                return
                        new FileAccessDeniedException(file);
            case 4:
                return
                        new ClientException(
                                strings[1], c);
            case 5:
                return
                        new ClientException(
                                strings[2], c);
            case 7:
                return
                        new ClientException(
                                strings[4], c);
            // Codes 0 and 6 land here as well; the exception's own message is preferred and
            // strings[1] is used when it is null.
            default:
                return
                        c.getMessage() != null ?
                                new ClientException(
                                        c.getMessage(), c) :
                                new ClientException(
                                        strings[1], c);
        }
    }

    /**
     * Unlike wrapError, no exception is chained, and the server message is used only for codes 2
     * and 3 and unknown codes.
     */
    public static ClientException fromResponse(StatusMessage code, String message)
    {
        switch (code.getCode())
        {
            case 1:
                return
                        new ClientException(
                                strings[0]);
            case 8:
                return
                        new ClientException(
                                strings[3]);
            case 2:
                // Example: code 2 with a null message gives NoSuchRemoteFileException(strings[5])
                // rather than a null text.
                return message != null ?
                        new NoSuchRemoteFileException(message) :
                        new NoSuchRemoteFileException(
                                strings[5]);
            case 3:
                return message != null ?
                        new FileAccessDeniedException(message) :
                        new FileAccessDeniedException(
                                strings[6]);
            case 4:
                return
                        new ClientException(
                                strings[1]);
            case 5:
                return
                        new ClientException(
                                strings[2]);
            case 7:
                return
                        new ClientException(
                                strings[4]);
            default:
                return message != null ?
                        new ClientException(
                                message) :
                        new ClientException(
                                strings[1]);
        }
    }

    /**
     * Builds the seven-entry message table indexed by the switches above.
     */
    static
    {
        String being = "";

        strings = new String[]{
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being)),
                decode(toChars(being))
        };
    }

    /**
     * XOR with zero changes nothing, so a single-character input is XORed with 49 only.
     */
    private static char[] toChars(final String arg)
    {
        char[] out = arg.toCharArray();
        if (out.length == 1)
        {
            out[0] = (char) (out[0] ^ 0 ^ 49 ^ 0 ^ 0);
        }
        return out;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decode(final char[] out0)
    {
        final char[] out = out0;
        for (int i = 0, n = out.length; i < n; i++)
        {
            int index = i % 5;
            char c = out[i];
            switch (index)
            {
                case 0:
                    c = ((char) (c ^ 47));
                    break;
                case 1:
                    c = ((char) (c ^ 63));
                    break;
                case 2:
                    c = ((char) (c ^ 30));
                    break;
                case 3:
                    c = ((char) (c ^ 88));
                    break;
                default:
                    c = ((char) (c ^ 49));
            }
            out[i] = c;
        }
        return new String(out).intern();
    }
}
