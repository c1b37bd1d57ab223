/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.elrorio.inet.mft.management.server;

class ServerSupport {}
