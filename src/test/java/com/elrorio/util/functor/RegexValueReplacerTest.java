/*
 * Chains a map-driven replacer, a literal replacer and a regex substituter with then, and checks
 * that they run left to right and that the map's value, backslashes and dollar sign included,
 * lands in the result as written.
 */
package com.elrorio.util.functor;

import org.junit.jupiter.api.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class RegexValueReplacerTest {

    @Test
    void chainedReplacersPutValuesInAsTheyAreInOrder() {
        Map<String, String> columns = new LinkedHashMap<String, String>();
        columns.put("{home}", "C:\\data\\$user");
        UnaryFunction<String, String> f = RegexValueReplacer.make(columns)
                .then(new RegexValueReplacer("%USER%", "bob"))
                .then(new RegexValueSubstituter("^(.*)/$", "$1"));

        // The map step turns the placeholder into the path, the second step inserts the user name,
        // and the substituter's $1 group keeps everything but the trailing slash.
        assertEquals("C:\\data\\$user/bob", f.evaluate("{home}/%USER%/"));
    }
}
