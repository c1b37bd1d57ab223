package com.elrorio.inet.mft.authentication;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The SQL sign-in's query with named parameters (login used twice, password once), as
 * {@link SqlAuthenticationService} builds it, run on the PostgreSQL server that .ci/run starts.
 * The parameter names are the test's own: the service's are hidden strings.
 */
class NamedParameterStatementTest {

    /**
     * The query carries its own rows, so no table is needed. login appears twice: length(:login) >
     * 0 holds only if the second occurrence gets the value too.
     */
    private static final String QUERY = "select 1 from (values ('ann', 'secret'), ('bob', 'other')) as u(login, pw)"
            + " where login = :login and pw = :password and length(:login) > 0";

    private static int rows(Connection connection, String login, String password) throws Exception {
        NamedParameterStatement statement = new NamedParameterStatement(new NamedParameter[] {
                new StringParameter(":login", login), new StringParameter(":password", password)});
        // try-with-resources closes the result set and then the statement.
        try (PreparedStatement ps = statement.prepareStatement(QUERY, connection); ResultSet rs = ps.executeQuery()) {
            int n = 0;
            while (rs.next()) n++;
            return n;
        }
    }

    @Test
    void aWrongPasswordFindsNoRow() throws Exception {
        assumeTrue(DatabaseAuthenticationServiceTest.serverRuns(), "PostgreSQL on 127.0.0.1:55432 not running");
        try (Connection c = DriverManager.getConnection(DatabaseAuthenticationServiceTest.URL, "mft", "mftpass")) {
            assertEquals(1, rows(c, "ann", "secret"));
            // ann with a password that is not hers finds no row, so the password is matched per
            // login and not against any row.
            assertEquals(0, rows(c, "ann", "other"));
        }
    }
}
