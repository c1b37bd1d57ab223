/*
 * Workflow action that runs a JudoScript program held as text. execute writes the script to a
 * temporary file through createScriptFile, hands that file's absolute path to a new JudoEngine,
 * sets resultMessage once the run returns, and deletes the file whether or not the run succeeded.
 * The description, the property descriptors and the message pieces are each built once at class
 * load by passing a literal through toXorChars and then decodeToString. setScript must be called
 * before execute, because createScriptFile reads script directly.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.judoscript.JudoEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JudoScriptAction extends AbstractAction {

    private static final String DESCRIPTION = decodeToString(toXorChars(""));
    /**
     * getPropertyDescriptors returns this same array on every call, so every caller shares one
     * instance; LOG_ACTION_DESCRIPTOR comes from AbstractAction.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decodeToString(toXorChars("")), true, new MemoField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * Used by index: entry 1 is the temp-file prefix, entry 0 its suffix (createTempFile takes the
     * prefix first), and entry 2 is the success message.
     */
    private static final String[] decodedStrings = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
    };

    private String script;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String sc) {
        Assert.isValidString(sc);
        this.script = sc;
    }

    @Override
    public void execute() throws Exception {
        File f = createScriptFile();
        try {
            JudoEngine jengine = new JudoEngine();
            jengine.runScript(f.getAbsolutePath(), null, null);
            // This is reached only if runScript returns normally; an exception leaves
            // resultMessage unchanged and still runs the finally block.
            resultMessage = decodedStrings[2];
        } finally {
            // The temp file is removed on both success and failure, and the boolean result of
            // delete is ignored.
            f.delete();
        }
    }

    private File createScriptFile() throws IOException {
        // createTempFile places the file in the JVM's default temporary directory with a generated
        // unique name between the prefix and suffix.
        File f = File.createTempFile(decodedStrings[1], decodedStrings[0]);
        try {
            FileOutputStream out = new FileOutputStream(f);
            // String.getBytes() encodes with the platform default charset.
            out.write(script.getBytes());
            out.close();
            return f;
        } catch (IOException e) {
            // If writing fails, the half-written file is removed before the exception propagates,
            // so execute never receives a file it did not get back.
            f.delete();
            throw e;
        }
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decodeToString can change it in place without
        // touching the literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Reverses the rotating XOR encoding of string constants.
    private static String decodeToString(char[] chars) {
        // The array passed in is overwritten in place, and the interned result lets equal
        // constants share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
