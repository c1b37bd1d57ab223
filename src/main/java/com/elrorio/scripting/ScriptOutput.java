package com.elrorio.scripting;

import com.elrorio.parse.AstNode;
import com.elrorio.parse.NodeReader;
import com.elrorio.parse.ScriptCommandException;
import com.elrorio.parse.RefNode;
import com.elrorio.parse.ScriptRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * Runs a file transfer script written to it, command by command, with a
 * {@link ScriptRunner} (as {@link com.elrorio.parse.ConfigLoader} runs a script file).
 */
public class ScriptOutput {

    /**
     * Runs the script: its bytes are text in the platform's encoding.
     */
    public void write(byte[] script) throws Exception {
        // The whole script is parsed before any command runs, so a syntax error stops it before
        // anything is done.
        RefNode nodes = new NodeReader(new InputStreamReader(new ByteArrayInputStream(script))).readScript();
        ScriptRunner runner = new ScriptRunner();
        try {
            for (int i = 0; i < nodes.getChildCount(); i++) {
                AstNode command = nodes.getChild(i);
                try {
                    command.accept(runner, null);
                } catch (ScriptCommandException e) {
                    // The command's line is put in front so the error points into the script; the
                    // original error is kept as the cause.
                    throw new ScriptCommandException("line " + command.getLine() + ": " + e.getMessage(), e);
                }
            }
        } finally {
            // The runner is closed even when a command fails.
            runner.close();
        }
    }
}
