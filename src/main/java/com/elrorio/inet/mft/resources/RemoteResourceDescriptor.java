package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

/** A connection to another server that virtual folders and triggers reach files through. */
public interface RemoteResourceDescriptor extends ResourceDescriptor {

    /** True if the connection signs in with the credentials of the account that uses it. */
    boolean getUsingCredentials();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    /** How long a connection of the pool may live, in milliseconds; null for no limit. */
    Long getTimeToLive();

    /**
     * Must return a separate object, so setting username or password on the copy leaves this
     * descriptor unchanged.
     */
    RemoteResourceDescriptor copy();
}
