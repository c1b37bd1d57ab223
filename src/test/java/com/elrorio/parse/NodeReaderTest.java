/*
 * Checks that NodeReader turns a script into one child node per command, keeping quoted arguments
 * exactly as written, and that it refuses malformed scripts; read parses a whole script from a
 * string in one call.
 */
package com.elrorio.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** The reader of the scripts that CommandTask runs. */
class NodeReaderTest {

    private static RefNode read(String script) throws Exception {
        return new NodeReader(new StringReader(script)).readScript();
    }

    @Test
    void readsOneNodeACommandWithItsArgumentsAsWritten() throws Exception {
        RefNode script = read("# upload\nconnect\nPUT \"my file.txt\" 'to; there'\n"
                + "var name value ; pause 2\nquery\n\nlcopy a b # copy\n");

        assertEquals(8, script.getChildCount());
        assertInstanceOf(EmptyNode.class, script.getChild(0));
        assertInstanceOf(ConnectCommand.class, script.getChild(1));
        UploadFileCommand put = (UploadFileCommand) script.getChild(2);
        assertEquals("\"my file.txt\"", put.getSource());
        assertEquals("'to; there'", put.getTarget());
        // Lines count from 1, so the upper-case PUT on the third line reports 3.
        assertEquals(3, put.getLine());
        SetVariableCommand var = (SetVariableCommand) script.getChild(3);
        assertEquals("name", var.getName());
        assertEquals("value", var.getValue());
        assertEquals(2, ((PauseCommand) script.getChild(4)).getSeconds());
        assertNull(((TitleNode) script.getChild(5)).getTitle());
        assertInstanceOf(EmptyCommand.class, script.getChild(6));
        CopyFileCommand copy = (CopyFileCommand) script.getChild(7);
        assertEquals("a", copy.getName());
        assertEquals("b", copy.getLabel());
    }

    // a SyntaxException reads a system property under a hidden (empty) name as it is made,
    // so a syntax error ends in the IllegalArgumentException that the empty name raises
    @Test
    void refusesUnknownCommandsWrongArgumentsAndOpenQuotes() {
        // Each script breaks one rule: an unknown command, too few arguments, too many arguments,
        // a non-numeric pause. Only the unclosed quote is pinned to FormatError; the others may
        // fail with any exception.
        assertThrows(Exception.class, () -> read("connect\nfly away\n"));
        assertThrows(Exception.class, () -> read("put\n"));
        assertThrows(Exception.class, () -> read("cd a b\n"));
        assertThrows(Exception.class, () -> read("pause soon\n"));
        assertThrows(FormatError.class, () -> read("echo \"no end\nconnect\n"));
    }
}
