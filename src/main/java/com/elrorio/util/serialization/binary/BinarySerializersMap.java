package com.elrorio.util.serialization.binary;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the binary serializer of a class: the built-in ones, else the class named after it
 * with a <code>Serializer</code> suffix (e.g. <code>AccessPermissionsSerializer</code> for
 * <code>AccessPermissions</code>) that supports it.
 */
final class BinarySerializersMap {

    /**
     * Maps class to entry. After static setup it changes only inside the synchronized
     * findSerializer.
     */
    private static final Map serializers = new HashMap();

    static {
        register(new ObjectArraySerializer());
    }

    private BinarySerializersMap() {
    }

    private static void register(BinarySerializerEntry entry) {
        serializers.put(entry.getSupportedClass(), entry);
    }

    static synchronized BinarySerializerEntry findSerializer(Class clazz) {
        BinarySerializerEntry result = (BinarySerializerEntry) serializers.get(clazz);
        // Arrays are skipped: their names, like [Ljava.lang.String;, cannot be extended into a
        // class name.
        if (result == null && !clazz.isArray()) {
            try {
                Object candidate = Class.forName(clazz.getName() + "Serializer", true, clazz.getClassLoader())
                        .getDeclaredConstructor().newInstance();
                // Accepted only if it serves exactly this class, and then cached. Misses are not
                // cached, so the lookup is retried on every call.
                if (candidate instanceof BinarySerializerEntry
                        && ((BinarySerializerEntry) candidate).getSupportedClass() == clazz) {
                    result = (BinarySerializerEntry) candidate;
                    register(result);
                }
            } catch (Exception e) {
                // no serializer for this class
            }
        }
        return result;
    }
}
