/*
 * Keeps account templates in memory, keyed by name, and answers the get, save and remove template
 * events bound to its context. Templates load from the source once, at construction; saving and
 * removing fire TemplateSavedEvent or TemplateRemovedEvent after the map changes.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class can be attached to domain to facilitate storing and retrieval of templates
 */
public class TemplateManager extends AbstractDomainService implements GetTemplateHandler, SessionEventHandler, RemoveTemplateHandler {

    /**
     * Raw map from template name to AccountTemplate; after construction every method that reads or
     * changes it is synchronized.
     */
    private final Map templates = new HashMap();

    public TemplateManager(Domain domain, TemplateSource source) {
        super(domain);
        AccountTemplate [] templates = source.getTemplates();
        for(int i = 0; i < templates.length; i++) {
            // With duplicate names in the source, the last one wins.
            this.templates.put(templates[i].getName(),templates[i]);
        }
        logger.log(Level.INFO,logPrefix + context);
        // Bound only after the map is filled, so no event reaches the manager while it is still
        // empty.
        bindEvents();
    }

    /**
     * Hands the receiver a fresh array of the current templates, in no fixed order.
     */
    public synchronized void populateDescriptor(TemplateReceiver receiver) {
        receiver.setTemplates((AccountTemplate[])templates.values().toArray(new AccountTemplate[templates.size()]));
    }

    public synchronized void handle(GetTemplateEvent event) {
        AccountTemplate template = (AccountTemplate)templates.get(event.getName());
        // Only a found template is set; otherwise the event stays unanswered and its
        // dispatchOrFail throws MissingTemplateException.
        if(template != null) {
            event.setTemplate(template);
        }
    }

    public synchronized void handleEvent(SaveTemplateEvent event) {
        // Stores first, then fires TemplateSavedEvent while still holding the lock, so listeners
        // see the saved template in place.
        templates.put(event.getTemplate().getName(), event.getTemplate());
        (new TemplateSavedEvent(context, event.getTemplate())).fire();
    }

    public synchronized void handle(RemoveTemplateEvent event) {
        AccountTemplate template = (AccountTemplate) templates.remove(event.getName());
        // Fires TemplateRemovedEvent only when a template with that name existed.
        if(template != null) {
            (new TemplateRemovedEvent(context, template)).fire();
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(GetTemplateEvent.class, this);
        context.bind(SaveTemplateEvent.class, this);
        context.bind(RemoveTemplateEvent.class, this);
    }

    /**
     * Unbinds its own events before the base ones, the reverse of bindEvents.
     */
    protected synchronized void unbindEvents() {
        context.unbind(GetTemplateEvent.class, this);
        context.unbind(SaveTemplateEvent.class, this);
        context.unbind(RemoveTemplateEvent.class, this);
        super.unbindEvents();
    }

    public static boolean checksEnabled = false;

    private static final int [] xor_keys = new int[]{66, 127, 1, 106, 29};

    /**
     * Built at class load by the two helpers below and placed before the context in the
     * constructor's log line.
     */
    private static final String logPrefix = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String seed) {
        char [] chars = seed.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String decodeString(char [] encoded) {
        for(int i = 0; i < encoded.length; i++) {
            encoded[i] ^= xor_keys[i % xor_keys.length];
        }
        return new String(encoded).intern();
    }
}
