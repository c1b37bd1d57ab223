package com.elrorio.inet.mft.datastore;

/** Receives the connection settings of a database store. */
public interface DataSourceInfoEvent {

    void setUrl(String url);

    void setUsername(String username);

    void setPassword(String password);
}
