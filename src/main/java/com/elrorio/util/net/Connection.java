package com.elrorio.util.net;

import com.elrorio.util.functor.UnaryProcedure;

/**
 * A connection to a remote party that can be closed.
 */
public interface Connection {

    /**
     * Closes this connection.
     */
    void close();

    /**
     * Closes each connection it is given, for use where a UnaryProcedure is expected.
     */
    public class Closer extends UnaryProcedure<Connection> {

        @Override
        public void evaluate(Connection connection) {
            connection.close();
        }
    }
}
