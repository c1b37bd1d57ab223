package com.elrorio.inet.mft.authentication;

import com.elrorio.inet.CommandException;
import com.elrorio.inet.FileOperationEvent;
import com.elrorio.inet.InvalidCredentialsResponse;
import com.elrorio.util.event.CommonEventContext;
import org.junit.jupiter.api.Test;

import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/** Sign-in by database against the private PostgreSQL server that .ci/run starts. */
public class DatabaseAuthenticationServiceTest {

    public static final String URL = "jdbc:postgresql://127.0.0.1:55432/postgres";

    /**
     * Any failure to connect, a missing driver included, counts as not running, so the tests are
     * skipped rather than failed.
     */
    public static boolean serverRuns() {
        try {
            DriverManager.getConnection(URL, "mft", "mftpass").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void aWrongPasswordIsNotLetIn() {
        assumeTrue(serverRuns(), "PostgreSQL on 127.0.0.1:55432 not running");
        CommonEventContext domain = new CommonEventContext();
        new DatabaseAuthenticationService(domain, URL, null);

        CommandException wrong = assertThrows(CommandException.class,
                () -> new FileOperationEvent(domain, "mft", "not-mftpass", "127.0.0.1", false).complete());
        // assertThrows only proves a CommandException; this narrows it to a refused password.
        assertInstanceOf(InvalidCredentialsResponse.class, wrong);

        // the right password passes the database and goes on to the account lookup, which finds no
        // account here: an error, but not a refused password
        CommandException right = assertThrows(CommandException.class,
                () -> new FileOperationEvent(domain, "mft", "mftpass", "127.0.0.1", false).complete());
        // A refusal here would mean the database turned down the right password.
        assertFalse(right instanceof InvalidCredentialsResponse);
    }
}
