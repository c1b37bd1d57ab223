package com.elrorio.inet.mft.management.server;

/**
 * The terms of one of the licence types that the server registers. Its own terms are not known
 * here: it holds those of the default licence type ({@link ManagedServiceList}), so that a licence
 * of this type allows nothing either.
 */
public class ServiceCatalog extends ManagedServiceList {
}
