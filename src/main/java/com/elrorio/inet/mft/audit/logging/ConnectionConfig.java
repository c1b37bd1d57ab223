package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.task.TaskExecutor;

/**
 * Takes the configuration of a database log.
 */
public interface ConnectionConfig {

    void setUri(String uri);

    void setUsername(String username);

    void setPassword(String password);

    /**
     * True to log commands as well as transfers, as getOptions reads it back.
     */
    void setOptions(boolean options);

    void setTaskExecutor(TaskExecutor taskExecutor);
}
