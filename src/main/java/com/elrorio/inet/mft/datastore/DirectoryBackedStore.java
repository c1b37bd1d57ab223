package com.elrorio.inet.mft.datastore;

/** The configuration of a store kept in files: the directory that holds them. */
public interface DirectoryBackedStore {

    String getDirectory();
}
