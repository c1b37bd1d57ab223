package com.elrorio.inet.mft.subsystems.gui.variable;

/**
 * <p/>
 * interface which declares protocol for resolving variables.
 *
 */
public interface VariableResolver {

    /**
     * <p>
     * request to replace string with variable.
     *
     * @param values available variables to choose
     * @return chosen variable
     * @throws VariableCancelledException thrown is choosing variable was cancelled
     */
    String resolve(String... values) throws VariableCancelledException;
}
