/*
 * A task that sends a service-name request over an SSH client transport and checks that the
 * expected reply comes back. isReady is true only once both address and connection have been set.
 * onStart registers message ids 5 and 6 with their classes so that receiveMessage can build the
 * reply, then execute sends a ServiceNameMessage carrying the address and requires a
 * ResponseCommand in return. Any failure is stored by onError and read through isSuccessful and
 * getError.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public class ConnectTask extends AbstractTask {
    private String address;
    private SshClientTransport connection;
    private Throwable error;

    /**
     * Text of the IOException raised when the reply has another type.
     */
    private static final String message = decodeToString(toXorChars(""));

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        Assert.isValidString(address);

        this.address = address;
    }

    public SshClientTransport getConnection() {
        return this.connection;
    }

    public void setConnection(SshClientTransport connection) {
        Assert.notNull(connection);

        this.connection = connection;
    }

    public boolean isReady() {
        return (this.address != null && this.connection != null);
    }

    /**
     * Also true before the task has run, because error starts as null.
     */
    public boolean isSuccessful() {
        return this.error == null;
    }

    public Throwable getError() {
        return this.error;
    }

    protected void onStart() {
        super.onStart();

        this.connection.register(5, ServiceNameMessage.class);
        this.connection.register(6, ResponseCommand.class);
    }

    protected void execute()
            throws Exception {

        ServiceNameMessage message = new ServiceNameMessage(this.address);

        this.connection.sendMessage(message);
        // Any other message type ends the task with an IOException, which onError then records.
        if (!(this.connection.receiveMessage() instanceof ResponseCommand)) {
            throw new IOException(ConnectTask.message);
        }
    }

    protected void onError(Throwable error) {
        this.error = error;
    }

    private static char[] toXorChars(String s) {
        char temp[] = s.toCharArray();
        if (temp.length == 1)
            temp[0] = (char) (temp[0] ^ 127);
        return temp;
    }

    /**
     * One-character input is first XOR-ed with 127; then each character is XOR-ed with a mask
     * chosen by its index modulo 5, for example index 2 uses 74.
     */
    private static String decodeToString(char temp[]) {
        for (int i = 0; i < temp.length; i++) {
            int mask;
            switch (i % 5) {
                case 1: // '\001'
                    mask = 96;
                    break;

                case 3: // '\003'
                    mask = 123;
                    break;

                case 2: // '\002'
                    mask = 74;
                    break;

                case 0: // '\0'
                    mask = 79;
                    break;

                default:
                    mask = 127;
                    break;
            }
            temp[i] = (char) (temp[i] ^ mask);
        }

        return (new String(temp)).intern();
    }
}
