package com.elrorio.util.cli;

/**
 * This option represents possitioned command line parameter. It does not present any key.
 * For example, in {@code /r $FILE} positioned parameter may be $FILE.
 */
public class PositionedParameterOption extends AbstractOption {

    /**
     * Constructor of a mandatory option.
     *
     * @param name     name of this option.
     * @param position position of the option
     */
    public PositionedParameterOption(String name, int position) {
        super(name, true, position);
    }

    /**
     * Constructor
     *
     * @param name     option's name
     * @param required flag indicating option is required
     * @param position position of the option
     */
    public PositionedParameterOption(String name, boolean required, int position) {
        super(name, required, position);
    }

    protected boolean found(String string) {
        return true;
    }

    protected String getOptionString() {
        return required ? "<" + name + ">" : super.getOptionString();
    }

}
