package com.elrorio.util.cli;

/**
 * An option that is one argument, a flag: its value is its name when it is given.
 */
public class SingleOption extends AbstractOption {

    /**
     * @param name     option's name
     * @param required flag indicating option is required
     * @param position position of a positioned option, for a free option MAX_INT must be passed
     */
    public SingleOption(String name, boolean required, int position) {
        // For a free option pass Integer.MAX_VALUE as position; any other value makes it a
        // positioned option.
        super(name, required, position);
    }
}
