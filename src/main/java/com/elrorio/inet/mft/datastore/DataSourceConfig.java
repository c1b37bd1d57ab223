package com.elrorio.inet.mft.datastore;

/** The configuration of a store kept in a database: the JDBC URL and the account to connect with. */
public interface DataSourceConfig {

    String getUrl();

    String getUsername();

    String getPassword();
}
