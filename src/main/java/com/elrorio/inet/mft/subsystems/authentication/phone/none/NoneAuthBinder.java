/*
 * Registers the no-authentication option. The constructor logs one message and binds this object
 * to ServiceProvidersRequest events on the given context. Each handled request then gets a new
 * NoneAuthPanel backed by a new NoneAuthHandler. The private static helpers build the logger name
 * and message once, when the class loads.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.managedtransfer.ServiceProvidersHandler;
import com.elrorio.inet.managedtransfer.ServiceProvidersRequest;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NoneAuthBinder implements ServiceProvidersHandler {

    /**
     * Index 0 names the logger and index 1 is the logged text.
     */
    private static final String[] strings = {
            toStrXor(toChars("")),
            toStrXor(toChars(""))
    };

    public NoneAuthBinder(EventContext context) {
        Logger.getLogger(strings[0]).log(Level.INFO, strings[1]);
        context.bind(ServiceProvidersRequest.class, this);
    }

    /**
     * Each call adds a fresh panel and handler, so panels from separate requests share no instance
     * state.
     */
    public void handle(ServiceProvidersRequest providersRequest) {
        providersRequest.addProvider(new NoneAuthPanel(new NoneAuthHandler()));
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String encoded) {
        // Only a one-character input has its single character XORed with a space here. Empty and
        // longer inputs pass through unchanged.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ' ';
        }
        return chars;
    }

    // Second step: position-keyed XOR, result is interned.
    private static String toStrXor(char[] decodedChars) {
        // Each character is XORed with one of five key characters chosen by its index modulo 5.
        // For example, index 7 gives 7 % 5 = 2 and uses 'x'.
        for (int i = 0, end = decodedChars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= 'v';
                    break;
                case 1:
                    decodedChars[i] ^= '>';
                    break;
                case 2:
                    decodedChars[i] ^= 'x';
                    break;
                case 3:
                    decodedChars[i] ^= '\\';
                    break;
                default:
                    decodedChars[i] ^= ' ';
                    break;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(decodedChars).intern();
    }
}
