/*
 * Checks that ParameterList splits a header value at semicolons outside quotes: the bare leading
 * value gets an empty name, spaces around names and values and the quotes are dropped, and a
 * trailing empty segment yields nothing.
 */
package com.elrorio.inet;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ParameterListTest {

    @Test
    void splitsBareValueAndParametersKeepingQuotedSemicolons() {
        List<Object> list = Collections.list(new ParameterList("text/plain; charset=\"a;b\"; name = x;").elements());
        List<String> seen = new ArrayList<>();
        for (Object o : list)
            seen.add(((Parameter) o).getName() + "|" + ((Parameter) o).getValue());
        assertEquals(List.of("|text/plain", "charset|a;b", "name|x"), seen);
    }
}
