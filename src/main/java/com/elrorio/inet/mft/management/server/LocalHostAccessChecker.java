/*
 * Checks a license permission request against this machine. The host named in the license must
 * resolve to an address held by one of the local network interfaces, or the request is denied. The
 * checker binds itself to LicensePermissionRequest when it is constructed. Lookup or enumeration
 * errors are logged and also lead to denial.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalHostAccessChecker implements HostAccessRule
{
    private final EventContext context;
    private final Logger logger;

    private static final String[] messages = new String[] {

        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    public LocalHostAccessChecker(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.logger = Logger.getLogger(messages[0]);
        this.context.bind(LicensePermissionRequest.class, this);
    }

    public void checkLicense(LicensePermissionRequest request)
    {
        int counter = LicensePermissionRequest.counter;
        String host = request.getLicense().getHost();
        // A license with no host is not checked, and the request is left as it is.
        if (host == null)
        {
            return;
        }

        try
        {
            // getAllByName returns every address the name resolves to, so a host with several
            // addresses matches if any one of them is local.
            InetAddress[] addresses = InetAddress.getAllByName(host);

            // Wrapped as a List so that contains can compare each interface address against all
            // resolved addresses.
            List hostAddresses = Arrays.asList(addresses);

            // Access is allowed only if the host resolves to an address of a local network interface.
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements())
            {
                NetworkInterface current = (NetworkInterface) interfaces.nextElement();
                Enumeration currentHostAddresses = current.getInetAddresses();

                while (currentHostAddresses.hasMoreElements())
                {
                    // The first local address that matches returns at once and leaves the request
                    // undenied.
                    if (hostAddresses.contains(currentHostAddresses.nextElement()))
                        return;

                    if (counter != 0)
                        break;
                }

                if (counter != 0)
                    break;
            }

            // Reached only when no interface address matched a resolved host address.
            request.setDenied(new PermissionException(messages[2]));
        }
        catch (Exception e)
        {
            // Any exception, such as an unknown host or an interface enumeration failure, denies
            // the request with the exception's message, so errors never grant access.
            logger.log(Level.WARNING, messages[1]);
            request.setDenied(new PermissionException(e.getMessage(), e));
        }
    }

    // First step of decoding the XOR-obfuscated string constants.
    private static char[] toXorChars(String encrypted) {
        char[] chars = encrypted.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 35;
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String decodeString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; ++i) {
            chars[i] ^= (char)(switch(i % 5) {
                case 0 -> 'i';
                case 1 -> '\u0016';
                case 2 -> '^';
                case 3 -> '4';
                default -> '#';
            });
        }
        return (new String(chars)).intern();
    }
}
