/*
 * Maps target classes to ActionPanel classes and answers each TypeMappingEvent by creating a
 * converter panel for its target type. register and unregister edit the map, and handle looks the
 * target up, falling back to a ConfigurationPanel when nothing is mapped and otherwise building
 * the mapped class reflectively. The constructor binds the registry to the context, so destroy
 * must be called to unbind it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HandlerRegistry
        implements Destroyable, TemplateListener {

    private final EventContext context;
    /**
     * Raw map from target type to panel class; register rejects null keys and values, so a null
     * lookup means the type is unmapped.
     */
    private final Map handlerMap;
    private final Logger logger;
    private static final String[] strings;

    public HandlerRegistry(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.context = eventContext;
        this.handlerMap = new HashMap();
        this.logger = Logger.getLogger(HandlerRegistry.strings[1]);
        this.context.bind(TypeMappingEvent.class, this);
    }

    
    public void register(final Class clazz, final Class clazz2) {
        Assert.notNull(clazz);
        Assert.notNull(clazz2);
        this.handlerMap.put(clazz, clazz2);
    }

    public void unregister(final Class clazz) {
        this.handlerMap.remove(clazz);
    }

    public void handle(final TypeMappingEvent typeMappingEvent) {
        final Class targetType = typeMappingEvent.getTargetType();
        final Class clazz = (Class) this.handlerMap.get(targetType);
        // The flag handed to every created panel is false only when the event's source type is
        // exactly LogUpdatedEvent.
        final boolean b = LogUpdatedEvent.class != typeMappingEvent.getSourceType();
        if (clazz == null) {
            typeMappingEvent.setConverter(new ConfigurationPanel(this.context, targetType, b));
            return;
        }
        try {
            // The mapped class needs a public (EventContext, boolean) constructor and must yield
            // an ActionPanel; any failure, including a failed cast, is logged as a warning and no
            // converter is set.
            typeMappingEvent.setConverter((ActionPanel) clazz.getConstructor(EventContext.class, Boolean.TYPE).newInstance(this.context, Boolean.valueOf(b)));
        } catch (Exception el) {
            this.logger.log(Level.WARNING, HandlerRegistry.strings[0], el);
        }
    }

    public void destroy() {
        this.context.unbind(TypeMappingEvent.class, this);
    }
    
    /**
     * Restores each character by XOR with a key that cycles through five values by index, then
     * interns the string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 110 : i % 5 == 1 ? 35 : i % 5 == 2 ? 106 : i % 5 == 3 ? 14 : 70;
        }
        return new String(chars).intern();
    }
    
    /**
     * A one-character input is additionally XORed here with the fifth key value before decoding.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 70);
        }
        return chars;
    }
    
    static {
        String[] array = new String[2];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        strings = array;
    }
}
