/*
 * Swing panel that offers the no-authentication choice as both a ServiceSource and a
 * PhoneCardPanelProvider. It delegates supports and createDescriptor to the injected
 * AuthTaskHandler and passes itself as the source, so the handler can call getTitle. The title is
 * read from a Resources instance; its constructor argument, the panel name and the title key are
 * built by the private helpers when the class loads. getComponent returns the panel itself.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.managedtransfer.ManagedTransferException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneCardPanelProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NoneAuthPanel extends JPanel implements ServiceSource, PhoneCardPanelProvider {
    private final Resources resources;
    private final AuthTaskHandler handler;

    /**
     * Index 0 is the title key, index 1 the component name and index 2 the argument given to
     * Resources.
     */
    private static final String[] strings = {
            toStrXor(toChars("")),
            toStrXor(toChars("")),
            toStrXor(toChars(""))
    };

    public NoneAuthPanel(AuthTaskHandler handler) {
        boolean toggled = NoneAuthHandler.toggled;
        // Fails fast on a null handler, since supports and createDescriptor both dereference it.
        Assert.notNull(handler);
        this.handler = handler;
        this.resources = new Resources(strings[2]);
        setName(strings[1]);
        if (toggled)Event.counter++;
    }

    public String getTitle() {
        return resources.getString(strings[0]);
    }

    public boolean supports(ServiceDescriptor oldDescriptor) {
        return handler.accepts(this, oldDescriptor);
    }

    /**
     * Any exception from the handler, including the ExecutionException that NoneAuthHandler
     * rethrows, is wrapped. Callers therefore only ever see ManagedTransferException.
     */
    public ServiceDescriptor createDescriptor(EventContext context, String accountId, ServiceDescriptor oldDescriptor) throws ManagedTransferException {
        try {
            return handler.execute(this, context, accountId, oldDescriptor);
        } catch (Exception e) {
            throw new ManagedTransferException(e);
        }
    }

    public JComponent getComponent() {
        return this;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String encoded) {
        // Only a one-character input is changed, XORed with the same key the fifth slot below
        // uses.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\025';
        }
        return chars;
    }

    // Second step: position-keyed XOR, result is interned.
    private static String toStrXor(char[] decodedChars) {
        // The key cycles through five characters by index modulo 5. For example, indices 3 and 8
        // both use 'f'.
        for (int i = 0, end = decodedChars.length; i < end; i++) {
            switch (i % 5) {
                case 0:
                    decodedChars[i] ^= 'x';
                    break;
                case 1:
                    decodedChars[i] ^= '<';
                    break;
                case 2:
                    decodedChars[i] ^= '\020';
                    break;
                case 3:
                    decodedChars[i] ^= 'f';
                    break;
                default:
                    decodedChars[i] ^= '\025';
                    break;
            }
        }
        return new String(decodedChars).intern();
    }
}
