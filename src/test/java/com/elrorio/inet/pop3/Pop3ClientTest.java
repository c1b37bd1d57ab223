package com.elrorio.inet.pop3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class Pop3ClientTest {

    /** The client's licence check fails, so it refuses to be created. */
    @Test
    void clientIsRefusedByTheLicenceCheck() {
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new Pop3Client("localhost", "user", "pw"));
        assertEquals(new com.elrorio.util.Validator().getMessage(), refused.getMessage());
    }
}
