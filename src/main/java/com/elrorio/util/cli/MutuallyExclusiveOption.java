package com.elrorio.util.cli;

import java.util.Arrays;
import java.util.List;

/**
 * Option representing at least one option mutually exclusive with other cli options.
 * This option can be expressed with group of matching patterns (which are multiple)
 * but only one may occur simultaneously with other cli options.
 * This option does not require any value.
 */
public class MutuallyExclusiveOption extends AbstractOption {

    protected static final String OR_SIGN = "|";

    private List names;

    /**
     * Constructor
     *
     * @param names    options' names
     * @param required flag indicating option is required
     * @param position position of a positioned option, for a free option MAX_INT must be passed
     */
    public MutuallyExclusiveOption(String[] names, boolean required, int position) {
        super(names[0], required, position);
        this.names = Arrays.asList(names);
    }

    /**
     * @return array of option's names
     */
    public String[] getNames() {
        return (String[]) names.toArray(new String[names.size()]);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MutuallyExclusiveOption that = (MutuallyExclusiveOption) o;

        //noinspection RedundantIfStatement
        if (!names.equals(that.names)) return false;

        return true;
    }

    public int hashCode() {
        return 31 * super.hashCode() + names.hashCode();
    }

    protected boolean found(String string) {
        return names.contains(string);
    }

    protected String getOptionString() {
        boolean guard = AbstractOption.loopGuard;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        int size = names.size();
        while (i < size) {
            if (i > 0) buffer.append(OR_SIGN);
            buffer.append(names.get(i));
            ++i;
            if (guard) break;
        }
        return buffer.toString();
    }

}
