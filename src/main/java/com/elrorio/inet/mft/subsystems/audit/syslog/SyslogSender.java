/*
 * Sends syslog messages as UDP datagrams to one host and port. Each send method builds a
 * SyslogMessage, stamps it with the local host name looked up once at construction, and hands the
 * process name and this sender to the message. transmit connects the socket if needed, sends at
 * most MAX_PACKET_SIZE bytes and disconnects again. destroy, also called from finalize,
 * disconnects and closes the socket.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Destroyable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

class SyslogSender implements Destroyable {

    /**
     * Longer buffers are cut off: a 1500-byte buffer sends only its first 1024 bytes.
     */
    public static final int MAX_PACKET_SIZE = 1024;

    private static final String DEFAULT_PROCESS_NAME = decode(encode(""));

    private final InetSocketAddress address;
    private final DatagramSocket socket;
    private final String localHost;
    private final String processName;

    SyslogSender(String host, int port) throws Exception {
        this(host, port, DEFAULT_PROCESS_NAME);
    }

    /**
     * A failing local-host lookup or socket creation propagates from the constructor.
     */
    SyslogSender(String host, int port, String processName) throws Exception {
        address = new InetSocketAddress(host, port);
        localHost = InetAddress.getLocalHost().getHostName();
        this.processName = processName;
        socket = new DatagramSocket();
        socket.connect(address);
    }

    public String getHost() {
        return address.getHostName();
    }

    public int getPort() {
        return address.getPort();
    }

    public void destroy() {
        socket.disconnect();
        socket.close();
    }

    public void sendMessage(SyslogSeverity severity, String msg) throws Exception {
        decorate(new SyslogMessage(severity, msg));
    }

    public void sendTagged(SyslogFacility facility, SyslogSeverity severity, String tag, String msg) throws Exception {
        decorate(new SyslogMessage(facility, severity, tag, msg));
    }

    public void sendTaggedWithId(SyslogFacility facility, SyslogSeverity severity, String tag, String msg, int id) throws Exception {
        // The id is boxed into an Integer before it is passed to the message.
        decorate(new SyslogMessage(facility, severity, tag, msg, new Integer(id)));
    }

    @Override
    protected void finalize() throws Throwable {
        // The socket is released through destroy if the sender is finalized.
        destroy();
        super.finalize();
    }

    protected void transmit(byte[] buf) throws Exception {
        // The finally block below disconnects after every send, so each later call normally
        // reconnects here.
        if (!socket.isConnected()) {
            socket.connect(address);
        }
        try {
            // The packet carries no address of its own and goes to the address the socket is
            // connected to.
            socket.send(new DatagramPacket(buf, Math.min(MAX_PACKET_SIZE, buf.length)));
        }
        finally {
            socket.disconnect();
        }
    }

    private void decorate(SyslogMessage message) throws Exception {
        // The host name is set before send, so every message carries it.
        message.setHostName(localHost);
        message.send(processName, this);
    }

    // First step of the XOR string decoding; single characters get an extra XOR.
    private static char[] encode(final String string) {
        final char[] ref = string.toCharArray();
        if (ref.length == 1) {
            ref[0] ^= ',';
        }
        return ref;
    }

    // XORs each character with a key that cycles over five values.
    private static String decode(final char[] data) {
        final int length = data.length;
        // copy is the passed array itself, so the XOR is done in place on the fresh array from
        // encode.
        char[] copy = data;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) { 
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 44;
                    break;
            }
            copy[i] ^= key;
        }
        // intern() makes equal decoded strings share one pooled instance.
        return new String(copy).intern();
    }

}
