/*
 * Writes one JavaScript function call into a StringWriter and compares the exact text, so that a
 * string argument holding a quote, a closing script tag and a backslash stays inside its quoted
 * literal.
 */
package com.elrorio.inet.mft.transport.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class JavaScriptWriterTest {

    @Test
    void fileNameCannotBreakOutOfTheCallOrThePage() {
        StringWriter out = new StringWriter();
        JavaScriptWriter writer = new JavaScriptWriter(out, true);

        writer.writeFunction("progress", 50, "it's </script><b>\\", true);
        writer.flush();

        // The apostrophe becomes \', each < becomes \x3C so that </script> cannot close the
        // element, and the backslash is doubled; the number and the boolean are written bare.
        assertEquals("<script type=\"text/javascript\">progress(50, 'it\\'s \\x3C/script>\\x3Cb>\\\\', true);"
                + "</script>" + System.lineSeparator(), out.toString());
    }
}
