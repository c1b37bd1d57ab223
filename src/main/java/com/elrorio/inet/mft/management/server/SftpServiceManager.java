/*
 * Manages SFTP services and their algorithm settings through the event context. Four name-keyed
 * registries hold the cipher, MAC, key exchange and compression factories, each with an enabled
 * flag. They feed service creation in onSet, which wraps an SftpServiceHandler in a
 * PortRangeSocketService, and they feed the configuration events, which report either the enabled
 * names or all names. Save and delete events update the domain's stored descriptor list while
 * holding a lock on the Domain object. Event handlers are synchronized on this manager, and those
 * that look at a descriptor or transport return quietly unless its class is exactly the SFTP one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.TextCommand3;
import com.elrorio.inet.KeyExchangeFactory;
import com.elrorio.inet.CipherFactory;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.managedtransfer.Startable;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpAlgorithms;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.transport.PortRangeSocketService;
import com.elrorio.inet.ByteArrayEvent;
import com.elrorio.inet.PayloadEvent;
import com.elrorio.inet.BigIntegerCommand;
import com.elrorio.inet.KeyDataEvent;
import com.elrorio.inet.KeyExchangeCommand;
import com.elrorio.inet.BareEvent;
import com.elrorio.inet.OffsetEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.MacFactory;
import com.elrorio.inet.CompressionFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class SftpServiceManager extends AbstractServiceHandler implements ConfigRequestHandler,
        ConfigurationListEventHandler, SaveConfigurationsHandler, TransportServiceClassesHandler, PortVerificationListener {

    /**
     * Name-to-settings registries kept in LinkedHashMap, so enabledNames and buildAlgorithms list
     * names in the order they were first added. Adding an existing name again replaces its
     * settings without moving it: adding a, then b, then a again gives the order a, b.
     * enabledNames casts every value to Checkable, so each wrapper type must implement it.
     */
    private final Map ciphers = new LinkedHashMap();
    private final Map macs = new LinkedHashMap();
    private final Map keyExchangeAlgorithms = new LinkedHashMap();
    private final Map compressions = new LinkedHashMap();
    /**
     * Filled once in the static initializer, and getProviderClasses returns this same array.
     */
    private static final Class[] PROVIDER_CLASSES;

    public SftpServiceManager(EventContext context, String id, DataFileFactory dataFileFactory) {
        super(context, id, dataFileFactory);
        bindEvents();
    }

    /**
     * A later call with the same name replaces the earlier factory and flag, and a null name or
     * factory fails the assertion.
     */
    public void addCipher(String name, CipherFactory cipherFactory, boolean enabled) {
        Assert.notNull(name);
        Assert.notNull(cipherFactory);
        ciphers.put(name, new ServiceSettings(cipherFactory, enabled));
    }

    /**
     * Removing a name that is not registered does nothing.
     */
    public void removeCipher(String name) {
        ciphers.remove(name);
    }

    /**
     * MAC entries are wrapped in ServiceTarget, and the rest of this class reads them only through
     * Checkable or as keys.
     */
    public void addMac(String name, MacFactory mac, boolean enabled) {
        Assert.notNull(name);
        Assert.notNull(mac);
        macs.put(name, new ServiceTarget(mac, enabled));
    }

    public void removeMac(String name) {
        macs.remove(name);
    }

    /**
     * Key exchange entries are wrapped in ComponentSettings, and the same name rule as addCipher
     * applies.
     */
    public void addKeyExchange(String name, KeyExchangeFactory keyExchange, boolean enabled) {
        Assert.notNull(name);
        Assert.notNull(keyExchange);
        keyExchangeAlgorithms.put(name, new ComponentSettings(keyExchange, enabled));
    }

    public void removeKeyExchange(String name) {
        keyExchangeAlgorithms.remove(name);
    }

    /**
     * Compression entries are wrapped in CompressionEntry, and the same name rule as addCipher
     * applies.
     */
    public void addCompression(String name, CompressionFactory compression, boolean enabled) {
        Assert.notNull(name);
        Assert.notNull(compression);
        compressions.put(name, new CompressionEntry(compression, enabled));
    }

    public void removeCompression(String name) {
        compressions.remove(name);
    }

    /**
     * Builds the handler from the resolved configuration, giving resolveConfiguration a freshly
     * built default, and from the live registry maps, which are passed as they are. Permission
     * failures become a PermissionDeniedResult, and any other failure is logged and wrapped in a
     * ManagementException.
     */
    public synchronized void onSet(ServiceRequestEvent3 event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            checkAccess(event, PortRangeSocketService.class);
            SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getDescriptor();
            SftpConfiguration configuration = (SftpConfiguration) resolveConfiguration(event, SftpConfiguration.class,
                    createDefaultConfiguration());
            SftpServiceHandler service = SftpServiceHandler.create(event.getDomain(), configuration, descriptor,
                    ciphers, macs, keyExchangeAlgorithms, compressions);
            event.setService(new PortRangeSocketService(event.getDomain(), service));
        } catch (PermissionException e) {
            event.setFailure(new PermissionDeniedResult());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[4], e);
            event.setFailure(new ManagementException(e));
        }
    }

    /**
     * A default handler is filled by the transport's configure and its descriptor is returned, so
     * the result mirrors the running service.
     */
    public synchronized void onGet(ServiceRequestEvent2 event) {
        if (!isSftpTransport(event.getTarget()))
            return;
        PortRangeSocketService transport = (PortRangeSocketService) event.getTarget();
        SftpServiceHandler handler = SftpServiceHandler.createDefault();
        transport.configure(handler);
        event.setDescriptor(handler.getDescriptor());
    }

    @Override
    public synchronized void onServiceState(final SaveServiceDescriptorEvent event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            Domain domain = event.getDomain();
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (domain) {
                ServerDataStore dataStore = openStore(domain, true);
                ServiceDescriptor[] descriptors = dataStore.loadServiceDescriptors();
                if (descriptors != null) {
                    List list = new ArrayList(Arrays.asList(descriptors));
                    list.add(event.getDescriptor());
                    dataStore.saveServiceDescriptors((ServiceDescriptor[])
                            list.toArray(new ServiceDescriptor[list.size()]));
                    if (Debug)
                        dataStore.saveServiceDescriptors(new ServiceDescriptor[]
                                {event.getDescriptor()});
                } else
                    dataStore.saveServiceDescriptors(new ServiceDescriptor[]
                            {event.getDescriptor()});
            }
            // Set only after saving has finished, and on failure setError marks the event handled
            // instead.
            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[0], e);
            event.setError(new ServiceError(e));
        }
    }

    @Override
    public synchronized void handle(final DeleteServiceDescriptorEvent event) {
        if (!isSupported(event.getDescriptor()))
            return;
        try {
            Domain domain = event.getDomain();
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (domain) {
                ServerDataStore dataStore = openStore(domain, false);
                ServiceDescriptor[] descriptors = dataStore.loadServiceDescriptors();
                if (descriptors != null) {
                    List list = new ArrayList(Arrays.asList(descriptors));
                    list.remove(event.getDescriptor());
                    dataStore.saveServiceDescriptors((ServiceDescriptor[])
                            list.toArray(new ServiceDescriptor[list.size()]));
                    if (Debug)
                        dataStore.getServiceFile().delete();
                } else
                    dataStore.getServiceFile().delete();
            }
            event.setHandled();
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[6], e);
            event.fail(e);
        }
    }

    @Override
    public synchronized void listServices(ServiceRequestEvent event) {
        boolean verbose = Debug;
        try {
            ServiceDescriptor[] descriptors = openStore(event.getDomain(), false).loadServiceDescriptors();
            if (descriptors == null)
                return;
            for (int i = 0; i < descriptors.length; i++) {
                event.addDescriptor(descriptors[i]);
                if (verbose)
                    break;
            }
        } catch (Throwable e) {
            event.setFailure(e);
        }
    }

    /**
     * Denies the request when the new descriptor equals the one read back from any existing
     * PortRangeSocketService candidate, and the PermissionException names the transport and its
     * domain.
     */
    public synchronized void handleAccessRequest(ServiceAccessRequest request) {
        boolean verbose = Debug;
        if (!isSupported(request.getServiceDescriptor()))
            return;
        SftpServiceDescriptor newOne = (SftpServiceDescriptor) request.getServiceDescriptor();
        for (Startable candidate : request.copyCandidates(PortRangeSocketService.class)) {
            PortRangeSocketService transport = (PortRangeSocketService) candidate;
            SftpServiceHandler service = SftpServiceHandler.createDefault();
            transport.configure(service);
            if (newOne.equals(service.getDescriptor()))
                request.setDenied(new PermissionException(transport + messages[5] +
                        transport.getDomain() + ""));
            if (verbose)
                break;
        }
    }

    /**
     * Offers two configurations: the default, which lists only enabled names, and an
     * SftpAlgorithms that lists every registered name. With cipher a enabled and cipher b
     * disabled, the default lists [a] and the algorithm list gives [a, b].
     */
    public synchronized void onConfigRequest(ConfigurationEvent event) {
        event.addConfiguration(createDefaultConfiguration());
        event.addConfiguration(buildAlgorithms());
    }

    /**
     * Hands loadConfiguration a default built from the registries as they stand at this call.
     */
    public synchronized void onEvent(ConfigurationListEvent event) {
        event.addConfiguration(loadConfiguration(event.getDomain(),
                createDefaultConfiguration()));
    }

    public synchronized void handleEvent(SaveConfigurationsEvent event) {
        applyConfiguration(event, SftpConfiguration.class);
    }

    public synchronized void addTransportServiceClass(TransportServiceClassesEvent event) {
        event.addClass(PortRangeSocketService.class);
    }

    /**
     * Denies the request with a PermissionException that names the host and port when
     * InetTools.verifyPort rejects them. The third argument is passed as false.
     */
    public synchronized void onPortVerification(ServicePermissionChecker event) {
        if (!isSupported(event.getDescriptor()))
            return;
        SftpServiceDescriptor descriptor = (SftpServiceDescriptor) event.getDescriptor();
        if (!InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false))
            event.setDenied(new PermissionException(messages[2] + descriptor.getHost() +
                    "" + descriptor.getPort() + messages[3]));
    }

    @Override
    protected void bindEvents() {
        // Calls the superclass first so its bindings stay in place, then adds the five event types
        // this class handles. The constructor calls this after the field initializers have created
        // the maps.
        super.bindEvents();
        context.bind(ConfigurationEvent.class, this);
        context.bind(ConfigurationListEvent.class, this);
        context.bind(SaveConfigurationsEvent.class, this);
        context.bind(TransportServiceClassesEvent.class, this);
        context.bind(ServicePermissionChecker.class, this);
    }

    @Override
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // The match is on the exact class, so subclasses of SftpServiceDescriptor are passed over.
        return SftpServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isSftpTransport(Startable transport) {
        return (PortRangeSocketService.class.equals(transport.getClass()));
    }

    /**
     * Built anew on each call from the registries, so the name lists follow the enabled flags at
     * that moment.
     */
    private SftpConfiguration createDefaultConfiguration() {
        return new SftpConfiguration("", messages[1], "", enabledNames(keyExchangeAlgorithms), enabledNames(ciphers),
                enabledNames(macs), enabledNames(compressions), 300000L, null, null);
    }

    /**
     * Collects, in map order, the keys whose value reports isReady, and an empty map gives an
     * empty array.
     */
    private String[] enabledNames(Map algorithms) {
        boolean verbose = Debug;
        List list = new ArrayList();
        for (Iterator iterator = algorithms.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((Checkable) entry.getValue()).isReady())
                list.add(entry.getKey());
            if (verbose)
                break;
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Lists every registered name whatever its enabled flag, in insertion order, passed in the
     * order key exchange, cipher, MAC, compression.
     */
    private SftpAlgorithms buildAlgorithms() {
        Collection cipherNames = ciphers.keySet();
        Collection macNames = macs.keySet();
        Collection kexNames = keyExchangeAlgorithms.keySet();
        Collection compressionNames = compressions.keySet();
        return new SftpAlgorithms((String[]) kexNames.toArray(new String[kexNames.size()]),
                (String[]) cipherNames.toArray(new String[cipherNames.size()]),
                (String[]) macNames.toArray(new String[macNames.size()]),
                (String[]) compressionNames.toArray(new String[compressionNames.size()]));
    }

    /**
     * Returns the shared static array itself.
     */
    static Class[] getProviderClasses() {
        return PROVIDER_CLASSES;
    }

    private static final String[] messages = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * A one-character input has its character changed by one extra value first, and longer inputs
     * pass through unchanged.
     */
    private static char[] toXorChars(String target) {
        char[] chars = target.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 6;
        return chars;
    }

    /**
     * Changes each character by a five-value cycle chosen by index modulo 5, in place on the given
     * array, and interns the result.
     */
    private static String decodeString(char[] in) {
        int len = in.length;
        char[] out = in;
        for (int i = 0; i < len; i++) {
            out[i] ^= new int[]{42, 65, 6, 126, 6}[i % 5];
        }
        return new String(out).intern();
    }

    static {
        // These classes, in this order, are what getProviderClasses returns.
        PROVIDER_CLASSES = new Class[]{ExchangeEvent.class, ByteArrayEvent.class, PayloadEvent.class,
                BigIntegerCommand.class, KeyDataEvent.class, KeyExchangeCommand.class,
                BareEvent.class, OffsetEvent.class, TextCommand3.class};
    }
}
