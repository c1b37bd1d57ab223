package com.elrorio.util.serialization;

import java.util.logging.Logger;

import org.apache.commons.transaction.util.Jdk14Logger;

/**
 * Logger of the transacted file manager that writes to the JDK logger of the given name.
 */
public class JdkLoggerFacade extends Jdk14Logger {

    public JdkLoggerFacade(String loggerName) {
        // The same name gives the same JDK logger, so its settings apply here.
        super(Logger.getLogger(loggerName));
    }
}
