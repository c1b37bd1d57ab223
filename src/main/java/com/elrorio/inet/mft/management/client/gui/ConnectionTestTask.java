package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.KickUserOperation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectionTestTask extends ServiceLongTask {

    public ConnectionTestTask(
        EventContext context,
        String serviceName,
        String login,
        boolean debug
    ) {
        super(
            context,
            new StringResource(context, ConnectionTestTask.title).toString(),
            new KickUserOperation(context, serviceName, login, debug)
        );

    }

    public void runToCompletion() throws Throwable {
        start();
        assertSuccess();
    }

    private static final String title = ConnectionTestTask.decodeString(
        ConnectionTestTask.decodeChars("")
    );

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }

        return chars;
    }

    // XOR-decodes a string constant
    private static String decodeString(char[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] ^= (i % 5 == 0) ? 3 : (i % 5 == 1) ? 73 : (i % 5 == 2) ? 42 : (i % 5 == 3) ? 96 : 59;
        }

        return new String(array).intern();
    }

}
