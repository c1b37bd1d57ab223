/*
 * Sends audit records to a UDP listener on loopback and reads back the datagrams. A short record
 * arrives as one packet. A long record is split into packets that each repeat the header up to the
 * tag, so joining their bodies gives back the record.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import org.junit.jupiter.api.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Audit records go to a syslog server over UDP, long ones split into packets of at most 1024
 * bytes. The sender's default character set is a hidden string: the test hands it its own.
 */
class SyslogSenderTest {

    @Test
    void recordReachesTheSyslogListener() throws Exception {
        try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // With this timeout a lost packet makes receive throw after 5 seconds instead of
            // blocking the test.
            listener.setSoTimeout(5000);
            SyslogSender sender = new SyslogSender("127.0.0.1", listener.getLocalPort(), "UTF-8");
            sender.sendTagged(SyslogFacility.auth, SyslogSeverity.informational, "upload of report.txt by bob", "mft");
            String text = receive(listener);
            // The syslog priority is facility times 8 plus severity: auth is 4 and informational
            // is 6, so 4 × 8 + 6 = 38; for user below, 1 × 8 + 6 = 14.
            assertTrue(text.startsWith("<38>"), text);
            assertTrue(text.endsWith("mft: upload of report.txt by bob"), text);

            StringBuilder longRecord = new StringBuilder();
            // "line0 " to "line9 " give 10 × 6 characters, the next 90 entries give 90 × 7, and
            // the last 50 give 50 × 8, 1090 bytes in all, more than 1024, so the record must be
            // split; the test expects exactly two packets.
            for (int i = 0; i < 150; i++) {
                longRecord.append("line").append(i).append(' ');
            }
            sender.sendTagged(SyslogFacility.user, SyslogSeverity.informational, longRecord.toString(), "mft");
            String first = receive(listener);
            String second = receive(listener);
            // The prefix is the header through "mft: ", five characters past the tag's index,
            // taken from the first packet; the second packet must begin with the same text.
            String prefix = first.substring(0, first.indexOf("mft: ") + 5);
            assertTrue(first.startsWith("<14>"), first);
            assertTrue(second.startsWith(prefix), second);
            assertTrue(first.getBytes(StandardCharsets.UTF_8).length <= 1024);
            assertTrue(second.getBytes(StandardCharsets.UTF_8).length <= 1024);
            // Joining the two bodies must give the record unchanged, so no byte is lost or added
            // at the split.
            assertEquals(longRecord.toString(), first.substring(prefix.length()) + second.substring(prefix.length()));
            sender.destroy();
        }
    }

    private static String receive(DatagramSocket listener) throws Exception {
        // The 2048-byte buffer is larger than the 1024 limit, so a packet that went over the limit
        // would arrive whole and fail the length checks instead of being cut off.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        listener.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }
}
