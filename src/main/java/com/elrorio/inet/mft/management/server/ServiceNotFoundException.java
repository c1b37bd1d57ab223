package com.elrorio.inet.mft.management.server;

/** No domain of the given name exists. */
public class ServiceNotFoundException extends ManagementException {

    /**
     * The name of the missing domain becomes the message.
     */
    public ServiceNotFoundException(String name) {
        super(name);
    }
}
