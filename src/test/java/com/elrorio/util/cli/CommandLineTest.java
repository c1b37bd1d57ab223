/*
 * Checks that CommandLine sorts arguments into flags, name-value pairs and positional parameters,
 * and that it refuses an argument list that does not meet its declared options.
 */
package com.elrorio.util.cli;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CommandLineTest {

    @Test
    void parsesFlagsPairsAndPositionedParameters() {
        SingleOption help = new SingleOption("-h", false, Integer.MAX_VALUE);
        SingleOption force = new SingleOption("-f", false, Integer.MAX_VALUE);
        PairOption user = new PairOption("-u", "user", true, Integer.MAX_VALUE);
        PositionedParameterOption file = new PositionedParameterOption("file", 0);
        CommandLine cmd = new CommandLine(new Option[]{help, force, user, file});

        // The positional file comes first, ahead of the options, and still takes position 0; "-u"
        // consumes the following "bob" as its value.
        cmd.setArguments(new String[]{"data.txt", "-f", "-u", "bob"});

        assertEquals("data.txt", cmd.getOptionValue(file));
        assertEquals("bob", cmd.getOptionValue(user));
        assertTrue(cmd.isSet(force));
        assertFalse(cmd.isSet(help));
    }

    @Test
    void missingRequiredOptionIsRefused() {
        PairOption user = new PairOption("-u", "user", true, Integer.MAX_VALUE);
        CommandLine cmd = new CommandLine(new Option[]{user});
        // The list holds only an undeclared option and lacks the "-u" built with true, and
        // setArguments refuses it with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> cmd.setArguments(new String[]{"-x"}));
    }
}
