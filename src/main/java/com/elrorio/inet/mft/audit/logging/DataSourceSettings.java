package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.task.TaskExecutor;

/**
 * The settings of a database log: whether commands are logged too, the database and the executor
 * that stores the records.
 */
public interface DataSourceSettings {

    /**
     * True if commands are logged as well as the transfers.
     */
    boolean getOptions();

    String getUri();

    String getUsername();

    String getPassword();

    TaskExecutor getTaskExecutor();
}
