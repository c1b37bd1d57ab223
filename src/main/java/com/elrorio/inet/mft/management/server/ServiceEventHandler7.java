package com.elrorio.inet.mft.management.server;

/** The handler of {@link ConfigurationListEvent} under the name that some of its implementers use. */
public interface ServiceEventHandler7 extends ConfigurationListEventHandler {
}
