/*
 * Looks up text by code through an event context and formats it with arguments. StringResource
 * raises a GetStringRequest on the context it is given; a handler bound higher up supplies the
 * pattern, and a code with no entry is used as the text itself.
 */
package com.elrorio.util.gui.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.util.event.CommonEventContext;

import java.util.Map;

import org.junit.jupiter.api.Test;

class StringResourceTest {

    @Test
    void codeIsLookedUpThroughTheContextAndFormattedAndUnknownCodeStandsForItself() {
        final Map<String, String> bundle = Map.of("removed", "{0} removed from {1}");
        CommonEventContext application = new CommonEventContext();
        // The handler sets a value only for known codes; for any other code it leaves the request
        // untouched.
        application.bind(GetStringRequest.class, new GetStringRequest.Handler() {
            public void handle(GetStringRequest request) {
                if (bundle.containsKey(request.getCode())) {
                    request.setValue(bundle.get(request.getCode()));
                }
            }
        });
        // The handler is bound on the application context, not on this one, so each lookup below
        // reaches it through the context passed to the constructor.
        CommonEventContext panel = new CommonEventContext(application);

        // The placeholders are filled by argument position: the first argument replaces {0}, the
        // second {1}.
        assertEquals("bob removed from staff", new StringResource(panel, "removed", "bob", "staff").toString());
        assertEquals("x removed from y", new StringResource(panel, "removed").toString(new Object[] {"x", "y"}));
        // No entry exists, so the code itself comes back as the text.
        assertEquals("Disk full", new StringResource(panel, "Disk full").toString());
    }
}
