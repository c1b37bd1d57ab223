/*
 * Event value carrying the host and port of a closed connection; SftpClient.disconnect builds one
 * after clearing its session and connection and passes it to each listener's onDisconnected.
 */
package com.elrorio.inet.transport;

import java.util.EventObject;

public class DisconnectedEvent extends EventObject
{
    private String host;
    private int port;
    private static final String[] MESSAGES = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};


    /**
     * Host and port are stored as given, without checks, so null or out-of-range values pass
     * through.
     */
    public DisconnectedEvent(Object source, String host, int port)
    {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    @Override
    public String toString()
    {
        // Unlike ConnectedEvent, the first array entry is the prefix and the second sits between
        // host and port.
        return MESSAGES[0] + host + MESSAGES[1] + port;
    }

    private static char[] toXorChars(String source)
    {
        char[] chars = source.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; i++)
        {
            char c = chars[i];
            int mask = 0;
            switch(i % 5){
                case 0: mask = 0x27; break;
                case 1: mask = 0x53; break;
                case 2: mask = 0x32; break;
                case 3: mask = 0x31; break;
                default: mask = 0x56; break;
            }
            chars[i] = (char)(c ^ mask);
        }
        return new String(chars).intern();
    }

}
