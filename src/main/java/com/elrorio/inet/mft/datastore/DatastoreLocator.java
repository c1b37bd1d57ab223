package com.elrorio.inet.mft.datastore;

/** Receives the directory of a file store. */
public interface DatastoreLocator {

    void setDirectory(String directory);
}
