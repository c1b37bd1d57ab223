/*
 * Connects the NTLM editor panel to the management client through the event context. It answers
 * two kinds of event: a ServiceLookupEvent for an existing NtlmServiceDescriptor receives a panel
 * holding that descriptor, and a DescriptorQuery for the authentication descriptor class receives
 * an empty panel for the query's owner. Construction logs a message and binds both handlers, and
 * dispose unbinds them.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.DescriptorQuery;
import com.elrorio.inet.mft.management.client.gui.ServiceEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEventListener;
import com.elrorio.inet.mft.management.client.gui.ServiceLookupEvent;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceDescriptorPlugin implements Disposable, ServiceEventListener, ServiceEventHandler {

    private final EventContext context;
    private static final String[] strings = {decodeString(xorChars("")),
                                                decodeString(xorChars("")),};

    public NtlmServiceDescriptorPlugin(EventContext context) {
        super();
        Assert.notNull(context);

        this.context = context;

        Logger.getLogger(strings[0]).log(Level.INFO, strings[1]);
        bindEvents();
    }

    public void dispose() {
        unbindEvents();
    }

    public void handle(ServiceLookupEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor types are left unanswered, so other handlers on the context can supply
        // their own editor.
        if (descriptor instanceof NtlmServiceDescriptor) {
            event.setResult(new NtlmServiceDescriptorPanel(context,
                                                           event.getName(),
                                                           (NtlmServiceDescriptor) descriptor));
        }
    }

    public void onServiceEvent(DescriptorQuery query) {
        Class cls = query.getDescriptorClass();
        // The test is exact class equality, so a query for a subtype of
        // AuthenticationServiceDescriptor gets no editor here.
        if (AuthenticationServiceDescriptor.class.equals(cls)) {
            query.setEditor(new NtlmServiceDescriptorPanel(context, query.getOwner()));
        }
    }

    private void bindEvents() {
        context.bind(ServiceLookupEvent.class, this);
        context.bind(DescriptorQuery.class, this);
    }

    private void unbindEvents() {
        context.unbind(ServiceLookupEvent.class, this);
        context.unbind(DescriptorQuery.class, this);
    }

    // Decodes the encoded string constants.
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character input is XORed with 34; other lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 34);
        }
        return chars;
    }

    /**
     * The key cycles every five characters through '3', 9, a backslash, 53 and 34; index 3 uses
     * key 53.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int position = index % 5;
            char key = (char) (position != 0 ? position != 1 ? position != 2 ? position != 3 ? 34 : 53 : '\\' : 9 : '3');
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
