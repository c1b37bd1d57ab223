/*
 * Gathers the host's network interfaces and their addresses into plain values. getSystemInterfaces
 * walks NetworkInterface.getNetworkInterfaces() and maps each interface through InfoGenerator into
 * an info holding its name, display name and address strings. It collects these in a list and
 * returns them as an array. getSystemInetAddresses walks the same enumeration but flattens the
 * addresses of every interface. It keeps those the predicate accepts and turns them into text with
 * HostAddress. Instances are mutable beans whose setters refuse null.
 */
package com.elrorio.util.net;

import com.elrorio.util.Arrays;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.EnumerationIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryPredicate.True;
import com.elrorio.util.functor.adapters.Instance;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Iterator;
import com.elrorio.util.functor.UnaryFunction;

public class NetworkInterfaceInfo {

    /**
     * Interfaces are converted lazily, as forEach pulls each one from the TransformIterator. The
     * resulting array keeps the enumeration's order.
     */
    public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException {
        CollectionAppender appender = CollectionAppender.listAppender();
        Iterator infos = TransformIterator.adapt(
                EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces()),
                new NetworkInterfaceInfo.InfoGenerator());
        Algorithms.forEach(infos, appender);
        return Algorithms.toArray(appender.getCollection(), NetworkInterfaceInfo.class);
    }

    public static String[] getSystemInetAddresses() throws SocketException {
        // UnaryPredicate.True admits every address. The IPv4 and IPv6 variants below filter with
        // Instance on Inet4Address or Inet6Address.
        return getSystemInetAddresses(new UnaryPredicate.True());
    }

    public static String[] getSystemInet4Addresses() throws SocketException {
        return getSystemInetAddresses(new Instance(Inet4Address.class));
    }

    public static String[] getSystemInet6Addresses() throws SocketException {
        return getSystemInetAddresses(new Instance(Inet6Address.class));
    }

    /**
     * The addresses of all interfaces are appended to one list. Nothing here removes duplicates,
     * so an address reported by two interfaces appears twice.
     */
    public static String[] getSystemInetAddresses(UnaryPredicate<? super InetAddress> predicate) throws SocketException {
        CollectionAppender appender = CollectionAppender.listAppender();
        Iterator interfaces = EnumerationIterator.iterator(NetworkInterface.getNetworkInterfaces());
        while (interfaces.hasNext()) {
            NetworkInterface networkInterface = (NetworkInterface) interfaces.next();
            Iterator addresses = FilterIterator.iterator(networkInterface.getInetAddresses(), predicate);
            Algorithms.forEach(TransformIterator.adapt(addresses, new NetworkInterfaceInfo.HostAddress()), appender);
        }
        return Algorithms.toArray(appender.getCollection(), String.class);
    }

    private String name;
    private String displayName;
    private String[] addresses;

    public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
        setName(name);
        setDisplayName(displayName);
        setAddresses(addresses);
    }

    /**
     * A null collection throws NullPointerException here, before the null check in setAddresses
     * runs.
     */
    public NetworkInterfaceInfo(String name, String displayName, Collection<String> addresses) {
        this(name, displayName, addresses.toArray(new String[addresses.size()]));
    }

    public NetworkInterfaceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        Assert.notNull(displayName);
        this.displayName = displayName;
    }

    /**
     * Returns the stored array itself, so writing to it changes this object.
     */
    public String[] getAddresses() {
        return addresses;
    }

    /**
     * Keeps the given array without copying it, so the caller and this object share it.
     */
    public void setAddresses(String[] addresses) {
        Assert.notNull(addresses);
        this.addresses = addresses;
    }

    @Override
    public String toString() {
        return texts[0] + name + '\'' + texts[1] +
                displayName + '\'' + texts[2] +
                Arrays.toString(addresses) + "";
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts = new String[] {
            unscramble(toKeyChars("")), unscramble(toKeyChars("")),
            unscramble(toKeyChars(""))
    };

    /**
     * Copies one interface's addresses into a collection as host address strings. The Collection
     * constructor then turns that collection into the array.
     */
    static class InfoGenerator extends UnaryFunction<NetworkInterface, NetworkInterfaceInfo> {
        @Override
        public NetworkInterfaceInfo evaluate(NetworkInterface ni) {
            Collection addresses = Algorithms.copy(TransformIterator.iterator(ni.getInetAddresses(), new NetworkInterfaceInfo.HostAddress()));
            return new NetworkInterfaceInfo(ni.getName(), ni.getDisplayName(), addresses);
        }
    }

    /**
     * getHostAddress gives the textual IP form of the address, so no host name lookup is involved.
     */
    static class HostAddress extends UnaryFunction<InetAddress, String> {
        @Override
        public String evaluate(InetAddress address) {
            return address.getHostAddress();
        }
    }
}
