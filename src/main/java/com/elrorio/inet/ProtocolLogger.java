package com.elrorio.inet;

import com.elrorio.util.Logger;

import java.io.PrintStream;

public class ProtocolLogger extends Logger {

    /**
     * Static holder for all detail message strings.
     */
    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
    };

    /**
     * Creates a logger with the given level and output.
     *
     * @param level The logging level.
     * @param out PrintStream for logging.
     */
    public ProtocolLogger(Logger.Level level, PrintStream out) {

        super( level, out );
    }


    /**
     * Logs the start of the session.
     */
    public void logStart() {

        info( strings[2] );

    }

    /**
     * Constructs an instance of logger with the default level.
     *
     * @param out PrintStream for logging.
     */
    public ProtocolLogger(PrintStream out ) {

        super( out );

    }



    /**
     * Logs the stop of the session.
     */
    public void logStop() {

        info( strings[3] );

    }

    /**
     * Logs that the session is ready.
     */
    public void logReady() {

        info( strings[8] );
    }


    /**
     * Logs that an event occurred.
     *
     * @param event the negotiation.
     */
    public void logEvent(AlgorithmNegotiation event ) {

        if ( getLevel().compareTo(Logger.Level.INFO) > 0 ) {

            return;
        }

        info( strings[0] + event );

    }

    /**
     * Logs that the session header was received.
     *
     * @param header the received MessageHeader
     */
    public void logHeaderReceived(MessageHeader header ) {

        if ( getLevel().compareTo(Logger.Level.INFO) > 0 ) {

            return;
        }

        info( strings[7] + header );

    }

    /**
     * Logs that the session header is about to be sent.
     * <p>
     * @param header the MessageHeader to be outputted
     */
    public void logHeaderSent(MessageHeader header ) {

        if ( getLevel().compareTo(Logger.Level.INFO) > 0 ) {

            return;
        }

        info( strings[4] + header );

    }

    /**
     * Logs that a packet was received.
     * <p>
     * @param event the TypedPacket
     */
    public void logPacketReceived(TypedPacket event ) {

        if ( getLevel().compareTo(Logger.Level.INFO) > 0 ) {

            return;
        }

        info( strings[6] + event );
    }

    /**
     * Logs that a packet was sent.
     * <p>
     * @param event the TypedPacket
     */
    public void logPacketSent(TypedPacket event ) {

        if ( getLevel().compareTo(Logger.Level.INFO) > 0 ) {

            return;
        }

        info(strings[5] + event );

    }

    /**
     * Logs that an error occurred.
     *
     * @param error Non-null throwable.
     */
    public void logError(Throwable error ) {

        error(strings[1] + error.toString());

    }

    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x49);

        return chars;
    }

    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0x7d);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 0x4e);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x11);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x47);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 0x49);
                break;
            }

        return (new String(chars)).intern();
    }

}
