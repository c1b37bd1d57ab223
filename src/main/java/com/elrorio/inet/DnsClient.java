package com.elrorio.inet;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.connection.Message;
import com.elrorio.inet.connection.ProtocolClient;
import com.elrorio.inet.connection.UnexpectedResponseException;
import com.elrorio.inet.file.FileResource;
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
        registerTypes();
        handshake();
    }

    protected DnsClient(int protocolVersion, Connection connection, ConnectionFactory f) throws IOException {
        super(protocolVersion, connection, f);
    }

    @Override
    protected void registerTypes() {
        super.registerTypes();
        registerType(101, LocalizedMessage.class);
    }

    @Override
    public FileResource openResource(String path) {
        Assert.notNull(path);
        return new NameChangeCommand(path, this);
    }

    @Override
    public FileResource openResourceFrom(FileResource parent, String path) {
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof NameChangeCommand, messages[0]);
        return new NameChangeCommand((NameChangeCommand) parent, path, this);
    }

    @Override
    public FileResource openResourceWith(FileResource parent, String path, SessionInfo info) {
        boolean traceEnabled1 = traceEnabled;
        Assert.notNull(parent);
        Assert.notNull(path);
        Assert.isTrue(parent instanceof NameChangeCommand, messages[0]);
        FileResource requestHandler1 = new NameChangeCommand((NameChangeCommand) parent, path, info, this);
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
            throw new UnexpectedResponseException(messages[1], request, reply);
        }
        AttributedRecord[] list = ((NameListPacket) reply).getNames();
        if (list.length == 0) {
            throw new UnexpectedResponseException(messages[2], request, reply);
        }
        String ret = list[0].decodeKey(getEncoding());
        if (traceEnabled1) {
            Event.counter++;
        }
        return ret;
    }

    public void requestRename(String oldPath, String newPath) throws ClientException {
        sendAndCheck(new RenameMessage(oldPath, newPath));
    }

    @Override
    protected void checkResponse(Message request, Message reply) throws UnexpectedResponseException {
        if (reply instanceof LocalizedMessage) {
            LocalizedMessage statusPacket = (LocalizedMessage) reply;
            throw new UnexpectedResponseException(statusPacket.getMessage(), request, reply);
        }
    }

    @Override
    protected void checkAck(Message request, Message reply) throws UnexpectedResponseException {
        if (!(reply instanceof LocalizedMessage)) {
            throw new UnexpectedResponseException(messages[1], request, reply);
        }
        LocalizedMessage statusPacket = (LocalizedMessage) reply;
        if (statusPacket.getCode() != 0) {
            throw new UnexpectedResponseException(statusPacket.getMessage(), request, reply);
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
