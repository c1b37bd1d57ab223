/*
 * Runs an external program and can capture its standard output and standard error into files.
 * execute builds the command array from program and the space-split arguments, then starts it with
 * Runtime.exec. It attaches a StreamCopier thread for each configured capture file and blocks
 * until the process exits. The field named inputStream holds the file path for the child's
 * standard output, because Process.getInputStream reads the child's output. The static block
 * derives the description, descriptor names and message parts with toChars and decode.
 */
package com.elrorio.inet.mft.workflow.actions;

import java.io.InputStream;
import java.io.OutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.mortbay.util.QuotedStringTokenizer;

public class RunProcessAction extends AbstractAction {
    /**
     * Index 1 prefixes the program name in both outcomes. Index 0 ends the message on normal
     * completion, and index 2 precedes the interruption message.
     */
    private static final String[] DECODED_STRINGS;
    
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * Split on spaces by QuotedStringTokenizer, so a quoted group stays one argument. Null means
     * the program runs with no arguments.
     */
    private String arguments;
    private String errorStream;
    /**
     * Despite its name, this is the file path that receives the program's standard output.
     */
    private String inputStream;
    private String program;
    
    static {
        String[] keys = new String[3];
        DESCRIPTION = decode(toChars(""));
        keys[0] = decode(toChars(""));
        keys[1] = decode(toChars(""));
        keys[2] = decode(toChars(""));
        DECODED_STRINGS = keys;
        // Four descriptors plus the log descriptor. Only the second has no field type, because
        // arguments is free text.
        DESCRIPTORS = new PropertyDescriptor[] { new PropertyDescriptor(decode(toChars("")), true, new FileField()),
                new PropertyDescriptor(decode(toChars("")), false), new PropertyDescriptor(decode(toChars("")), false, new FileField()),
                new PropertyDescriptor(decode(toChars("")), false, new FileField()), LOG_ACTION_DESCRIPTOR };
    }
        
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
    
    public void setArguments(String arguments) {
        this.arguments = arguments;
    }
    
    public String getArguments() {
        return arguments;
    }
    
    public void setErrorStream(String errorStream) {
        this.errorStream = errorStream;
    }
    
    public String getErrorStream() {
        return errorStream;
    }
    
    public void setInputStream(String inputStream) {
        this.inputStream = inputStream;
    }
    
    public String getInputStream() {
        return inputStream;
    }
    
    public void setProgram(String program) {
        this.program = program;
    }
    
    public String getProgram() {
        return program;
    }
    
    @Override
    public void execute() throws IOException {
        String[] cmd = getCommandArray();
        // The array form of exec starts the program directly without a shell, so shell syntax in
        // arguments is passed through literally.
        Process proc = Runtime.getRuntime().exec(cmd);
        // The copiers can only be attached after exec, because the streams belong to the started
        // Process.
        attachOutputStream(proc);
        attachErrorStream(proc);
        try {
            proc.waitFor();
            resultMessage = (DECODED_STRINGS[1] + program + DECODED_STRINGS[0]);
        } catch (InterruptedException ex) {
            resultMessage = (DECODED_STRINGS[1] + program + DECODED_STRINGS[2] + ex.getMessage());
        }
    }
    
    private void attachOutputStream(Process process) throws IOException {
        // An empty or invalid path means standard output is not redirected to a file.
        if (!StringTools.isValidString(inputStream)) return;
        // FileOutputStream with a single argument truncates an existing file, so each run replaces
        // earlier output.
        FileOutputStream out = new FileOutputStream(new File(inputStream));
        
        // The copier thread takes ownership of out and closes it when the stream ends.
        new RunProcessAction.StreamCopier(process.getInputStream(), out).start();
    }
    
    private void attachErrorStream(Process process) throws IOException {
        if (!StringTools.isValidString(errorStream)) return;
        FileOutputStream out = new FileOutputStream(new File(errorStream));
        
        new RunProcessAction.StreamCopier(process.getErrorStream(), out).start();
    }
    
    /**
     * Builds the program name followed by each token. For example, program /bin/ls with arguments
     * "-l -a" gives [/bin/ls, -l, -a], and null arguments give [/bin/ls].
     */
    public String[] getCommandArray() {
        int i = AbstractRemoteAction.branchFlag;
        Vector args = new Vector();
        // The program is always the first element, even when it is null.
        args.addElement(program);
        if (arguments != null) {
            QuotedStringTokenizer tokens = new QuotedStringTokenizer(
                    arguments, " ");
            while (tokens.hasMoreElements()) {
                args.addElement(tokens.nextToken());
                if (i != 0)
                    break;
            }
        }
        // The Vector is copied element by element into a String array, because exec needs a
        // String[].
        String[] cmd = new String[args.size()];
        for (int i1 = 0; i1 < cmd.length; i1++) {
            cmd[i1] = ((String) args.elementAt(i1));
            if (i != 0)
                break;
        }
        return cmd;
    }
    
    // First step of decoding an obfuscated string literal
    private static char[] toChars(String tmp) {
        char[] chars = tmp.toCharArray();
        // Only a single character is masked here, and other lengths are left unchanged for decode.
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ '\r'));
        }
        return chars;
    }
    
    // Second step: XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        int i = 0;
        for (int j = chars.length; j > i; i++) {
            int key;
            // The key repeats every five characters, for example index 5 uses the same key as
            // index 0.
            switch (i % 5) {
                case 0: key = 62; break;
                case 1: key = 110; break;
                case 2: key = 41; break;
                case 3: key = 73; break;
                default: key = 13; break;
            }
            chars[i] = ((char) (key ^ chars[i]));
        }
        return new String(chars).intern();
    }

    // Copies a stream of the process to a file until the stream ends, then closes the file.
    static final class StreamCopier extends Thread {
        /**
         * Read until end of stream. Each copier is started once per attached stream.
         */
        private final InputStream in;
        private final OutputStream out;

        StreamCopier(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 4096
            // bytes is written exactly as read.
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // the process ended or the file can't be written: nothing more to copy
            } finally {
                // Closing in finally releases the file handle whether copying ended normally or
                // with an IOException.
                IOTools.close(out);
            }
        }
    }
}
