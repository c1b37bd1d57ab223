package com.elrorio.inet.smtp2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SmtpClientTest {

    /** The job starts from main; the client's licence check fails, so it refuses to be created. */
    @Test
    void mainIsRefusedByTheLicenceCheck() throws Exception {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> SmtpClient.main(new String[0]));
        // Compared with a fresh StartupCheck's message, so the test doesn't depend on its wording.
        assertEquals(new com.elrorio.util.StartupCheck().getMessage(), refused.getMessage());
    }
}
