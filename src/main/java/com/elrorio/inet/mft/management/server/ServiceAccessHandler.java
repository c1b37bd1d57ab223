package com.elrorio.inet.mft.management.server;

/** The handler of {@link ServiceAccessRequest} under the name that some of its implementers use. */
public interface ServiceAccessHandler extends ServiceAccessRequestHandler {
}
