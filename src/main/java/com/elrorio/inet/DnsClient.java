package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.TransferPair;
import com.elrorio.inet.file.RemoteFile;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class DnsClient extends ProtocolClient {

    public static final int PROTOCOL_VERSION = 0x03;
    public static boolean traceEnabled;
    private static final String[] messages = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public DnsClient(Connection connection, ConnectionFactory f) throws IOException {
        super(DnsClient.PROTOCOL_VERSION, connection, f);
        registerHandlers();
        initialize();
    }

    protected DnsClient(int protocolVersion, Connection connection, ConnectionFactory f) throws IOException {
        super(protocolVersion, connection, f);
    }

    @Override
    protected void registerHandlers() {
        super.registerHandlers();
        registerMessage(101, LocalizedMessage.class);
    }

    @Override
    public RemoteFile createRequest(String path) {
        Assert.notNull(path);
        return new ClientFile(path, this);
    }

    @Override
    public RemoteFile createSubRequest(RemoteFile parent, String path) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof ClientFile, messages[0]);
        return new ClientFile((ClientFile) parent, path, this);
    }

    @Override
    public RemoteFile createChildRequest(RemoteFile parent, String path, SessionInfo info) {
        boolean traceEnabled1 = traceEnabled;
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof ClientFile, messages[0]);
        RemoteFile requestHandler1 = new ClientFile((ClientFile) parent, path, info, this);
        if (Event.counter != 0) {
            DnsClient.traceEnabled = !traceEnabled1;
        }
        return requestHandler1;
    }

    public String lookupName(String hostIP) throws ClientException {
        boolean traceEnabled1 = traceEnabled;
        PathMessage3 request = new PathMessage3(hostIP);
        Message reply = sendRequest(request);
        checkResponse(request, reply);
        if (!(reply instanceof NameListPacket)) {
            throw new TransferPair(messages[1], request, reply);
        }
        NameEntry[] list = ((NameListPacket) reply).getNames();
        if (list.length == 0) {
            throw new TransferPair(messages[2], request, reply);
        }
        String ret = list[0].decodeKey(getEncoding());
        if (traceEnabled1) {
            Event.counter++;
        }
        return ret;
    }

    public void requestRename(String oldPath, String newPath) throws ClientException {
        sendChecked(new RenameMessage(oldPath, newPath));
    }

    @Override
    protected void checkResponse(Message request, Message reply) throws TransferPair {
        if (reply instanceof LocalizedMessage) {
            LocalizedMessage statusPacket = (LocalizedMessage) reply;
            throw new TransferPair(statusPacket.getMessage(), request, reply);
        }
    }

    @Override
    protected void checkSuccess(Message request, Message reply) throws TransferPair {
        if (!(reply instanceof LocalizedMessage)) {
            throw new TransferPair(messages[1], request, reply);
        }
        LocalizedMessage statusPacket = (LocalizedMessage) reply;
        if (statusPacket.getCode() != 0) {
            throw new TransferPair(statusPacket.getMessage(), request, reply);
        }
    }

    private static char[] decodeChars(String string) {
        char[] arr = string.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 'p';
        }
        return arr;
    }

    private static String decodeString(char[] arr) {
        int i = 0;
        for (int to = arr.length; i < to; i++) {
            arr[i] ^= i % 5 == 0 ? '\u0006' : i % 5 == 1 ? '\u0014' : i % 5 == 2 ? 'H' : i % 5 == 3 ? 'm' : 'p';
        }
        return new String(arr).intern();
    }

}
