package com.elrorio.inet.ftp2;

/**
 * A Thread which sends an Ftp command to the Server.
 *
 */

public class CommandThread extends Thread {

    private ErrorHandler     errorHandler;
    private Connection2       listener;
    private Connection2       connection;
    private String           command;

    private static final String label = xorDecode(toXorChars(""));

    /**
     * Creates a CommandThread with the specified values.
     * @param errorHandler ErrorHandler
     * @param listener Connection2 Passed to the error handler on failure.
     * @param connection Connection2 The connection on which this thread 
     * will write
     * to.
     * @param command String The command to send.
     */
    public CommandThread(ErrorHandler errorHandler,
                         Connection2   listener,
                         Connection2   connection,
                         String       command) {
        this.errorHandler = errorHandler;
        this.listener     = listener;
        this.connection   = connection;
        this.command      = command;
    }


    /**
     * Running thread
     */

    public void run() {
        try {
            connection.send(label+command);
        }
        catch (Exception ex) {
            errorHandler.handle(listener, connection, command, ex);
        }

    }


    /**
     * Converts string to char array
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 'T';
        return chars;
    }

    /**
     * Converts char array to string
     */
    private static String xorDecode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) 
            chars[i] ^= "\026B\014\020T".charAt(i % 5);
        return new String(chars).intern();
    }


}
