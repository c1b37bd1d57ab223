/*
 * Per-domain service that takes the triggers from a TriggerProvider at construction and groups
 * them by event class. For a new event class, one EventTriggerBase handler is obtained by
 * dispatching a WorkflowEvent, cached, and given each trigger of that class. destroy tears the
 * cached handlers down before the base service. configureTriggers passes the same triggers array
 * on to a TriggerHolder.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class DomainTriggerRegistry extends AbstractDomainService {

    private final Trigger[] triggers;

    /**
     * Maps an event class to its handler; filled lazily by getHandler.
     */
    private final Map handlers = new HashMap();

    private static final String[] messages = {
        decryptString(stringToChars("")),
        decryptString(stringToChars("")),
        decryptString(stringToChars(""))
    };

    public DomainTriggerRegistry(Domain domain, TriggerProvider provider) {
        super(domain);
        logger.log(Level.INFO, messages[0] + this.domain);
        triggers = provider.getTriggers();
        // triggers must be assigned first, because registerTriggers walks that field.
        registerTriggers();
        bindEvents();
    }

    public void configureTriggers(TriggerHolder triggerHolder) {
        triggerHolder.setTriggers(triggers);
    }

    @Override
    public void destroy() {
        // Destroys every cached handler, then the base service.
        DestroyableTools.destroy(handlers.values());
        super.destroy();
    }

    @Override
    public String toString() {
        return messages[2];
    }

    private void registerTriggers() {
        int i = AbstractAction.actionCounter;
        int j = i;

        i = 0;
        while (true) {
            if (i >= triggers.length) break;
            registerTrigger(triggers[i]);

            i++;
            if (j != 0) break;
        }
    }

    /**
     * A HandleException from getting the handler is logged as a warning and this trigger stays
     * unregistered. The exception does not propagate, so registerTriggers carries on.
     */
    private void registerTrigger(Trigger trigger) {
        Class eventClass = trigger.getEventClass();
        try {
            getHandler(eventClass).addTrigger(trigger);
        } catch (HandleException e) {
            logger.log(Level.WARNING, messages[1], e);
        }
    }

    /**
     * The first trigger for a class creates the handler through WorkflowEvent dispatch in the
     * domain's enclosed context, and later triggers of that class reuse it. When dispatch throws,
     * nothing is cached and the next call tries again.
     */
    @SuppressWarnings("unchecked")
    private EventTriggerBase getHandler(Class eventClass) throws HandleException {
        EventTriggerBase handler = (EventTriggerBase) handlers.get(eventClass);
        if (handler == null) {
            handler = new WorkflowEvent(domain.getEnclosedContext(), domain, eventClass).dispatch().getHandler();
            handlers.put(eventClass, handler);
        }
        return handler;
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 110;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        int d = chars.length;
        for (int i = 0; d > i; i++) {
            char cr1 = chars[i];
            char a;
            switch (i % 5) {
                case 0:
                    a = 38;
                    break;
                case 1:
                    a = 9;
                    break;
                case 2:
                    a = 83;
                    break;
                case 3:
                    a = 70;
                    break;
                default:
                    a = 110;
                    break;
            }
            chars[i] = (char) (cr1 ^ a);
        }
        return new String(chars).intern();
    }
}
