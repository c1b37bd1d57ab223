/*
 * Checks that an error one handler sets on an InitApplicationRequest does not stop later handlers,
 * and that it is thrown to the sender once all handlers have run.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class InitApplicationRequestTest {

    @Test
    void errorThatAHandlerSetsComesBackToTheSenderAfterAllHandlersRan() {
        CommonEventContext context = new CommonEventContext();
        final Exception failure = new Exception("service failed to start");
        // A one-element array lets the anonymous handler flip a flag that the test reads
        // afterwards.
        final boolean[] laterHandlerRan = {false};
        context.bind(InitApplicationRequest.class, new InitApplicationRequest.Handler() {
            public void handle(InitApplicationRequest request) {
                request.setError(failure);
            }
        });
        context.bind(InitApplicationRequest.class, new InitApplicationRequest.Handler() {
            public void handle(InitApplicationRequest request) {
                laterHandlerRan[0] = true;
            }
        });

        // fire wraps the stored error in a RequestException whose cause is the very exception the
        // first handler set, and the flag proves the second handler still ran.
        Request.RequestException thrown = assertThrows(Request.RequestException.class,
                () -> new InitApplicationRequest(context).fire());
        assertSame(failure, thrown.getCause());
        assertTrue(laterHandlerRan[0]);
    }
}
