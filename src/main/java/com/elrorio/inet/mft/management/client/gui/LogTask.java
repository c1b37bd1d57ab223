/*
 * Runs a LogConfiguration update for one service on one server as a long-running task by wrapping
 * a LogConfigurationOperation. The display name comes from a static key resolved through
 * StringResource at construction. execute3 starts the task and then calls assertSuccess, so a
 * failed run surfaces as a thrown error.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class LogTask extends ServiceLongTask {

    private static final String taskName;

    public LogTask(EventContext eventContext, String serverId, ServiceDescriptor descriptor, LogConfiguration configuration) {
        super(eventContext, new StringResource(eventContext, LogTask.taskName).toString(), new com.elrorio.inet.mft.management.LogConfigurationOperation(eventContext, serverId, descriptor, configuration));
    }

    public void execute3() throws Throwable {
       
        this.start();
        this.assertSuccess();
    }
    
    static {
        taskName = decodeString(decodeChars(""));
    }
   
    /**
     * A one-character input is additionally XORed with the fifth key value before decodeString
     * runs.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 39);
        }
        return chars;
    }
    
    /**
     * XORs each character with a key cycling through five values by index and interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 33 : i % 5 == 1 ? 99 : i % 5 == 2 ? 58 : i % 5 == 3 ? 84 : 39;
        }
        return new String(chars).intern();
    }
}
