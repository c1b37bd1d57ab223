/*
 * Adds a PhoneFactor panel to service provider lists. The constructor logs one message and binds
 * itself to the event context for ServiceProvidersRequest. Each request it handles then gets a new
 * PhoneFactorPanel backed by a fresh PhoneFactorController.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.managedtransfer.ServiceProvidersHandler;
import com.elrorio.inet.managedtransfer.ServiceProvidersRequest;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneFactorBinder implements ServiceProvidersHandler {

    /**
     * The logger name (index 1) and message (index 0) used by the constructor are built once, at
     * class load, by passing each entry through decodeChars and then decodeString.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public PhoneFactorBinder(EventContext context) {
        Logger.getLogger(strings[1]).log(Level.INFO, strings[0]);
        context.bind(ServiceProvidersRequest.class, this);
    }

    public void handle(ServiceProvidersRequest request) {
        // A new panel and controller pair is made per request, so two panels never share form
        // field values.
        request.addProvider(new PhoneFactorPanel(new PhoneFactorController()));
    }

    // Decodes an entry of the encoded string table.
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input gets this extra XOR before the positional pass in
        // decodeString.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'g');
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five key characters, picked by its index modulo
     * 5. The result is interned, so equal entries share one String instance.
     */
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        char[] decoded = chars;
        while (length > i) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? '?' : i % 5 == 1 ? '\u0011' : i % 5 == 2 ? '\u001a' : i % 5 == 3 ? 'w' : 'g'));
            i++;
        }
        return new String(decoded).intern();
    }
}
