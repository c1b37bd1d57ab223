/*
 * Holds a named domain's description, option map, service descriptors and configurations, and
 * finds descriptors or configurations by class through Algorithms with an Instance predicate. The
 * two-argument constructor creates every collection, while the no-argument constructor leaves them
 * null, so getters substitute empty results and the add methods create their lists on first use.
 * Ordering, equality and hashing depend only on the name, so an instance built without a later
 * setName call throws NullPointerException from compareTo, hashCode, or equals against a different
 * object.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Instance;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {

    /** A human readable description of the domain*/
    private String description;
    /** The name of the domain */
    private String name;
    /** A map of option key/value pairs */
    private Map options;
    /** Descriptors for the services of the domain */
    private Collection<ServiceDescriptor> serviceDescriptors;
    /** Configurations of the domain */
    private Collection<Configuration> configurations;

    /**
     * Both option keys are computed once at class initialisation by running the literal through
     * decodeChars and then decodeString, which are static and need no instance state.
     */
    public static final String LOG_OPTIONS = decodeString(decodeChars(""));
    
    public static final String TRANSPORT_OPTIONS = decodeString(decodeChars(""));

    public DomainDescriptor(String name, String description) {
        options = new HashMap();
        serviceDescriptors = CollectionTools.newLinkedList();
        configurations = CollectionTools.newLinkedList();
        setName(name);
        setDescription(description);
    }

    public DomainDescriptor() {
    	// default constructor
    }
    
    /**
     * Falls back to an empty string only while name is unset, because setName rejects null through
     * Assert.notNull.
     */
    public String getName() {
        return name != null ? name : "";
    }
    
    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }
    
    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    /**
     * When options is null a fresh HashMap is returned, so entries put into it are not kept;
     * otherwise the stored map itself is returned and changes to it reach this descriptor.
     */
    public Map getOptions() {
        return options != null ? options : new HashMap();
    }
    
    public void setOptions(Map map) {
        Assert.notNull(map);
        // Stores the result of CollectionTools.copy rather than the argument itself.
        this.options = CollectionTools.copy(map);
    }
    
    // Service descriptors
    
    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceDescriptors != null ?
            (ServiceDescriptor[]) serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]) :
            new ServiceDescriptor[0];
    }
    
    /**
     * Runs one copyIf pass per class and appends each pass's matches, so the result is grouped in
     * the order of classes, and a descriptor accepted by two of the predicates appears twice.
     */
    public ServiceDescriptor[] findServiceDescriptors(Class[] classes) {
        if (serviceDescriptors == null){
            return new ServiceDescriptor[0];    
        }
        List apply = CollectionTools.newLinkedList();
        for (Class service: classes) {
            apply.addAll(Algorithms.copyIf(serviceDescriptors, new Instance(service)));   
        }
        return (ServiceDescriptor[]) apply.toArray(new ServiceDescriptor[apply.size()]);
    }
    
    /**
     * Returns the element Algorithms.find selects with the Instance predicate built from service,
     * cast to ServiceDescriptor.
     */
    public ServiceDescriptor findServiceDescriptor(Class service) {
        return (ServiceDescriptor) Algorithms.find(serviceDescriptors, new Instance(service));
    }
    
    /**
     * Creates the list on first use so that instances built with the no-argument constructor can
     * still accept descriptors.
     */
    public void addServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        if (serviceDescriptors == null) {
            serviceDescriptors = CollectionTools.newLinkedList();    
        }
        serviceDescriptors.add(serviceDescriptor);
    }

    /**
     * Collection.remove drops at most one element equal to the argument; with no list yet this
     * does nothing.
     */
    public void removeServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        if (serviceDescriptors != null) {
            serviceDescriptors.remove(serviceDescriptor);
        }
    }
    
    public void setServiceDescriptors(ServiceDescriptor[] serviceDescriptors) {
        this.serviceDescriptors = CollectionTools.list(serviceDescriptors);
    }
    
    // configurations
    
    public Configuration[] getConfigurations() {
        return configurations != null ?
            (Configuration[]) configurations.toArray(new Configuration[configurations.size()]) :
            new Configuration[0];
    }
    
    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        if (configurations == null) {
            configurations = CollectionTools.newLinkedList();
        }
        configurations.add(configuration);
    }
    
    public void removeConfiguration(Configuration configuration) {
        if (configurations != null) {
            configurations.remove(configuration);
        }
    }
    
    public void setConfigurations(Configuration[] configurations) {
        Assert.notNull(configurations);
        this.configurations = CollectionTools.list(configurations);
    }
    
    public Configuration findConfiguration(Class configuration) {
        return (Configuration) Algorithms.find(configurations, new Instance(configuration));
    }

    /**
     * Orders by String.compareTo on the names, which is case-sensitive; an argument that is not a
     * DomainDescriptor makes the cast throw ClassCastException.
     */
    public int compareTo(Object o) {
        DomainDescriptor that = (DomainDescriptor) o;
        return this.name.compareTo(that.name);
    }
    
    /**
     * Requires the exact same class and compares only names, matching compareTo and hashCode, so
     * two domains with the same name but different services count as equal and collapse in sets.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DomainDescriptor that = (DomainDescriptor) o;
        return this.name.equals(that.name);
    }
    
    public int hashCode() {
        return name.hashCode();
    }

    // XOR-decodes an obfuscated string constant with a five character key
    private static String decodeString(char[] localChars) {
        // Each character is XORed with one of five key characters chosen by its index modulo 5, so
        // indexes 0, 5 and 10 share the first key and indexes 4 and 9 the last, and the result is
        // interned.
        int i = localChars.length;
        for (int j = 0; j < i; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = '}';
                    break;
                case 1:
                    key = 'c';
                    break;
                case 2:
                    key = '^';
                    break;
                case 3:
                    key = '_';
                    break;
                default:
                    key = '0';
                    break;
            }
            localChars[j] = (char) (localChars[j] ^ key);
        }
        return new String(localChars).intern();
    }

    /**
     * A one-character input gets an extra XOR with the same character decodeString uses for index
     * 4, before decodeString applies its index 0 key; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        if (arrayOfChar.length == 1)
            arrayOfChar[0] = ((char) (arrayOfChar[0] ^ '0'));
        return arrayOfChar;
    }
}
