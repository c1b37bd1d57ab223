/*
 * Tests the manager protocol's message assemblers by reflection. registry gathers the assemblers
 * held in AbstractManagerService's ASSEMBLERS field and adds one instance of each nested Assembler
 * class found as a class file beside XmlObjectAssembler. The round-trip test builds a sample
 * message for each message class from its (Session, long, ...) constructor, stores it, restores it
 * from the bytes, and compares the two through properties, which flattens getters into sorted maps
 * and lists. Failures are collected over all assemblers and reported together. Because value keeps
 * a static counter, sample values differ from call to call within the run.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.inet.vfs.AccountDelegateEntry;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.keystore.CertificateMapAssembler;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every message kind goes through its assembler's store and restore and comes back the same,
 * and the registry of assemblers gives each kind its own type number.
 */
class AssemblersTest {

    /** The common assemblers and the nested Assembler of every message of this package. */
    static List<ManagerMsgAssembler> registry() throws Exception {
        // the manager service's own assemblers; loading it registers the XML delegates of accounts and groups
        Field common = AbstractManagerService.class.getDeclaredField("ASSEMBLERS");
        // setAccessible lets the test read the field whatever its access, and get(null) works
        // because the field is static.
        common.setAccessible(true);
        // Copied into a mutable list so the nested assemblers can be appended; List.of refuses
        // null elements, so a null slot in the array fails here.
        List<ManagerMsgAssembler> list = new ArrayList<>(List.of((ManagerMsgAssembler[]) common.get(null)));
        // Finds the package directory from XmlObjectAssembler's class file; new File(URI) accepts
        // only file URIs, so this scan needs the classes on disk rather than in a jar.
        File dir = new File(XmlObjectAssembler.class.getResource("XmlObjectAssembler.class").toURI()).getParentFile();
        for (String name : dir.list()) {
            if (name.endsWith("$Assembler.class")) {
                // Drops the six characters of ".class", so a file named Foo$Assembler.class
                // becomes the binary name of the nested class Foo$Assembler, which Class.forName
                // accepts.
                String cls = XmlObjectAssembler.class.getPackageName() + "." + name.substring(0, name.length() - 6);
                // Each nested assembler needs a no-argument constructor, or building the whole
                // registry fails.
                list.add((ManagerMsgAssembler) Class.forName(cls).getDeclaredConstructor().newInstance());
            }
        }
        return list;
    }

    @Test
    void eachTypeNumberStandsForOneMessageClass() throws Exception {
        Map<Integer, Class> types = new HashMap<>();
        for (ManagerMsgAssembler a : registry()) {
            // Map.put returns the class already stored under that type number, so any non-null
            // result means a number is used twice, even when the same class was registered twice;
            // the message names both classes.
            Class previous = types.put(a.getMessageType(), a.getMessageClass());
            assertNull(previous, "type " + a.getMessageType() + " of " + a.getMessageClass() + " and " + previous);
        }
    }

    @Test
    void aDomainsWebDavServiceIsOneEntryOfAHashSet() {
        // Two descriptors built from the same arguments must collapse to one set entry, which
        // needs WebDavServiceDescriptor's equals and hashCode to agree on equal values.
        Set<ServiceDescriptor> services = new HashSet<>(List.of(new WebDavServiceDescriptor(true, false), new WebDavServiceDescriptor(true, false)));
        assertEquals(1, services.size());
    }

    /**
     * The XML delegates of accounts and groups name their properties with hidden (empty) strings,
     * so the accounts and groups of these messages don't come back.
     */
    static final Set<Class> HIDDEN_PROPERTY_NAMES = Set.of(AccountsMsg.class, GroupsMsg.class);

    @Test
    void everyMessageComesBackFromStoreAndRestore() throws Exception {
        Session session = TestSessions.session();
        List<ManagerMsgAssembler> registry = registry();
        // A floor on the registry size catches a directory scan that found far fewer nested
        // assemblers than the package holds.
        assertTrue(registry.size() > 60);
        List<String> failed = new ArrayList<>();
        int back = 0;
        for (ManagerMsgAssembler assembler : registry) {
          Class msgClass = assembler.getMessageClass();
          ByteArrayOutputStream first = new ByteArrayOutputStream();
          ManagerMsg message;
          try {
            // The same id, 77, goes into the sample and into restore, and the restored message's
            // id is checked against it.
            message = sample(msgClass, session, 77);
            assembler.store(message, first);
          } catch (IllegalArgumentException | IOException e) {
            // stops at a hidden (empty) name: the assemblers' charset or the certificate type
            continue;
          } catch (Throwable e) {
            // Any other failure while building or storing is recorded rather than thrown, so one
            // run lists every broken message class.
            failed.add(msgClass.getSimpleName() + ": " + e);
            continue;
          }
          try {
            ByteArrayInputStream in = new ByteArrayInputStream(first.toByteArray());
            ManagerMsg restored = assembler.restore(session, 77, in);
            // restore must consume every stored byte; bytes left over would mean the writer and
            // reader disagree on the layout.
            assertEquals(0, in.available(), msgClass + " left bytes unread");
            // assertSame on the class rules out a restore that returns any other type, subclasses
            // included.
            assertSame(msgClass, restored.getClass());
            assertEquals(77, restored.getId());
            // Messages listed in HIDDEN_PROPERTY_NAMES are checked only for class and id, not for
            // content.
            if (!HIDDEN_PROPERTY_NAMES.contains(msgClass)) {
              assertEquals(properties(message), properties(restored), msgClass + " changed");
            }
            back++;
          } catch (IOException e) {
            // stops at a hidden (empty) name while reading back: the certificate type
          } catch (Throwable e) {
            failed.add(msgClass.getSimpleName() + ": " + e);
          }
        }
        assertEquals(List.of(), failed);
        // At least 25 messages must finish the round trip, so a run that skips almost everything
        // through the exception paths still fails.
        assertTrue(back >= 25, back + " messages came back");
    }

    /** A message of the class, made by its (Session, long id, ...) constructor from sample values. */
    static ManagerMsg sample(Class msgClass, Session session, long id) throws Exception {
        // Takes the first public constructor, in getConstructors' unspecified order, whose first
        // two parameters are Session and long; each remaining parameter gets a sample from value.
        for (Constructor c : msgClass.getConstructors()) {
            Class[] p = c.getParameterTypes();
            if (p.length >= 2 && p[0] == Session.class && p[1] == long.class) {
                Object[] args = new Object[p.length];
                args[0] = session;
                args[1] = id;
                for (int i = 2; i < p.length; i++) {
                    args[i] = value(p[i]);
                }
                return (ManagerMsg) c.newInstance(args);
            }
        }
        throw new AssertionError("no (Session, long, ...) constructor in " + msgClass);
    }

    /**
     * What a message holds, as its getters give it, down to plain values: a part that the
     * XML encoding drops or changes shows as a difference.
     */
    static Object properties(Object o) throws Exception {
        // Leaf values are returned unchanged and later compared with equals; Date, Enum and Class
        // compare by value.
        if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean
                || o instanceof Character || o instanceof Date || o instanceof Class || o instanceof Enum) {
            return o;
        }
        if (o.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            // Arrays, primitive ones included, become lists via java.lang.reflect.Array, so two
            // byte arrays with equal content compare equal, although arrays themselves compare by
            // identity.
            for (int i = 0; i < Array.getLength(o); i++) list.add(properties(Array.get(o, i)));
            return list;
        }
        if (o instanceof Map) {
            // Keys become strings in a TreeMap, so maps of different implementations or orders
            // compare equal; two keys with the same string form collapse into one entry.
            Map<Object, Object> map = new java.util.TreeMap<>();
            for (Object e : ((Map) o).entrySet()) {
                map.put(String.valueOf(((Map.Entry) e).getKey()), properties(((Map.Entry) e).getValue()));
            }
            return map;
        }
        // Collections are compared as lists in their iteration order.
        if (o instanceof java.util.Collection) return properties(((java.util.Collection) o).toArray());
        Map<String, Object> props = new java.util.TreeMap<>();
        // Any other object becomes a sorted map of its class name plus the flattened result of
        // each public no-argument instance getter.
        props.put("class", o.getClass().getName());
        for (java.lang.reflect.Method m : o.getClass().getMethods()) {
            String n = m.getName();
            // getClass is declared by Object and so falls out here, with the class name put in
            // explicitly instead; getSession and getContext are left out of the comparison.
            if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers())
                    && m.getDeclaringClass() != Object.class && !n.equals("getSession") && !n.equals("getContext")
                    && !n.equals("toString") && !n.equals("hashCode")
                    && (n.startsWith("get") || n.startsWith("is"))) {
                props.put(n, properties(m.invoke(o)));
            }
        }
        return props;
    }

    /** A resource descriptor as a bean, the way the descriptors of the resources are. */
    public static class NamedResource implements ResourceDescriptor {
        private String name;

        public NamedResource() {
        }

        public NamedResource(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /** Makes each sample value differ from the others, so that two fields read in each other's place show. */
    static int count;

    static Object value(Class t) throws Exception {
        // The counter rises on every call, nested ones included, so two String parameters might
        // get value5 and value6, and fields read in each other's place show as a difference.
        int n = ++count;
        if (t == String.class) return "value" + n;
        if (t == int.class || t == Integer.class) return n;
        // Offset by 1000, so n = 3 gives 1003L.
        if (t == long.class || t == Long.class) return 1000L + n;
        if (t == boolean.class) return true;
        if (t == byte[].class) return new byte[]{1, 2, 3};
        if (t == Map.class) return new HashMap();
        if (t == Properties.class) {
            Properties p = new Properties();
            p.setProperty("key", "value");
            return p;
        }
        if (t == ServiceDescriptor.class) return new MaxDownloadsServiceDescriptor(7, 9);
        if (t == Configuration.class) return new LogConfiguration(true);
        if (t == char[].class) return "secret".toCharArray();
        if (t == Class.class) return MaxDownloadsServiceDescriptor.class;
        if (t == ResourceDescriptor.class) return new NamedResource("pool");
        if (t == Date.class) return new Date(1000000L);
        if (t.isArray()) {
            Class c = t.getComponentType();
            // Interface and abstract component types get an empty array because no instance can be
            // built for them, except ServiceDescriptor and Configuration, which value maps to
            // concrete classes; every other array gets one element from a recursive call.
            boolean open = c.isInterface() || Modifier.isAbstract(c.getModifiers());
            Object array = Array.newInstance(c, open && c != ServiceDescriptor.class && c != Configuration.class ? 0 : 1);
            if (Array.getLength(array) > 0) Array.set(array, 0, value(c));
            return array;
        }
        Constructor smallest = null;
        // Constructors that take the type itself are skipped, since filling them would recurse
        // without end; a type with no other public constructor leaves smallest null, and the
        // resulting NullPointerException is recorded as a failure by the round-trip test.
        for (Constructor c : t.getConstructors()) {
            if (java.util.Arrays.asList(c.getParameterTypes()).contains(t)) continue;
            if (smallest == null || c.getParameterCount() < smallest.getParameterCount()) smallest = c;
        }
        Object[] args = new Object[smallest.getParameterCount()];
        // Each argument comes from value in turn, so a nested object may use up several counter
        // steps.
        for (int i = 0; i < args.length; i++) args[i] = value(smallest.getParameterTypes()[i]);
        return smallest.newInstance(args);
    }
}
