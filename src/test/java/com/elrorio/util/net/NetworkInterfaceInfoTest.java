/*
 * Checks NetworkInterfaceInfo against the machine it runs on. The IPv4 list must hold exactly
 * those listed addresses that parse to Inet4Address. The per-interface address counts must add up
 * to the size of the system-wide list.
 */
package com.elrorio.util.net;

import org.junit.jupiter.api.Test;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class NetworkInterfaceInfoTest {

    @Test
    void inet4AddressesAreTheIpv4AddressesOfAllInterfaces() throws Exception {
        List<String> all = Arrays.asList(NetworkInterfaceInfo.getSystemInetAddresses());
        List<String> ipv4 = Arrays.asList(NetworkInterfaceInfo.getSystemInet4Addresses());

        // The machine must have at least one IPv4 address for this to pass.
        assertFalse(ipv4.isEmpty());
        for (String address : all) {
            // The address strings are parsed back with InetAddress, and each must be in the IPv4
            // list exactly when it parses to an Inet4Address.
            assertEquals(InetAddress.getByName(address) instanceof Inet4Address, ipv4.contains(address), address);
        }
        // Adds up each interface's address count so it can be compared with the total.
        int listed = 0;
        for (NetworkInterfaceInfo info : NetworkInterfaceInfo.getSystemInterfaces()) {
            listed += info.getAddresses().length;
        }
        assertEquals(all.size(), listed);
    }
}
