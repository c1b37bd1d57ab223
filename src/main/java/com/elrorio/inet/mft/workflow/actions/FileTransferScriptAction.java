/*
 * Runs a user-supplied script by passing its text to a new ScriptOutput. Before writing,
 * nicefyPaths rewrites the script line by line: lines that do not start with either of two fixed
 * prefixes have each backslash replaced by a forward slash. Lines are rejoined with the terminator
 * read from a system property. setScript checks the text before storing it, and execute relies on
 * that stored value.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.scripting.ScriptOutput;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * This action runs a file transfer script after converting backslashes in its lines to forward slashes.
 *
 */
public class FileTransferScriptAction
    extends AbstractAction
{
    /**
     * Set at class load and returned by getDescription.
     */
    private static final String DESCRIPTION = decodeToString(toXorChars(""));

    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * Assigned only through setScript, after the Assert check.
     */
    private String  script;

    /**
     * Index 0 and index 2 are line prefixes that exempt a line from slash conversion, index 1 is
     * the system property key for the line terminator, and index 3 is the result message.
     */
    private static final String[] decodedStrings = {
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))
    };

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription()
    {
        return DESCRIPTION;
    }

    public String getScript()
    {
        return script;
    }

    /**
     * Passes the text through Assert.isValidString first, so an input that check rejects is never
     * stored.
     */
    public void setScript(String aScript)
    {
        Assert.isValidString(aScript);
        script = aScript;
    }

    /**
     * getBytes() uses the platform default charset, so non-ASCII characters in the script depend
     * on that charset.
     */
    @Override
    protected void execute()
        throws Exception
    {
        new ScriptOutput().write(nicefyPaths(script).getBytes());

        resultMessage = decodedStrings[3];
    }

    /**
     * readLine strips "\n", "\r" and "\r\n", so mixed terminators all come out as the single
     * property value. Every line, the last included, gets one terminator appended. An empty script
     * yields an empty string.
     */
    private static String nicefyPaths(String aScript)
        throws Exception
    {
        String newLine = System.getProperty(decodedStrings[1]);
        StringBuffer buf = new StringBuffer();
        BufferedReader breader = new BufferedReader(new StringReader(aScript));
        while (true)
        {
            String line = breader.readLine();

            if (line == null)
            {
                break;
            }

            // For example, "put C:\data\a.txt" becomes "put C:/data/a.txt", while a line starting
            // with either exempt prefix keeps its backslashes.
            if (!line.startsWith(decodedStrings[2]) && !line.startsWith(decodedStrings[0]))
            {
                line = line.replace('\\','/');
            }

            buf.append(line).append(newLine);

            if (AbstractRemoteAction.branchFlag != 0)
            {
                break;
            }
        }

        return buf.toString();
    }


    /**
     * Only a one-character input is changed, by XOR with 27.
     */
    private static char[] toXorChars(String text){
        char[] chars = text.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 27;
        }
        return chars;
    }

    /**
     * Keys by index modulo 5: 0→45, 1→52, 2→72, 3→40, 4→27. For example, index 3 uses 40. The
     * array is rewritten in place and the interned String is returned.
     */
    private static String decodeToString( char[] encryptedData ) {
        String result;
        char[] chars = encryptedData;
        int a = chars.length;
        for (int b = 0; a > b; b++) {
            char ch = chars[b];
            int key;
            switch( b % 5 ) {
                case 2: key = 72;
                    break;
                case 1: key = 52;
                    break;
                case 3: key = 40;
                    break;
                case 4: key = 27;
                    break;
                case 0: key = 45;
                    break;
                default: key = 27;
            }
            chars[b] = (char)(ch ^ key);
        }
        result = new String(chars);
        return result.intern();
    }

    /**
     * Two entries: the script property edited through a MemoField, and the shared
     * LOG_ACTION_DESCRIPTOR.
     */
    static
    {
        DESCRIPTORS =
            new PropertyDescriptor[]{
                new PropertyDescriptor(decodeToString(toXorChars("")),
                    true, new MemoField()),
                LOG_ACTION_DESCRIPTOR
            };
    }
}
