/*
 * Checked exception with no message or cause, created only through its package-private
 * constructor.
 */
package com.elrorio.inet.mft.management.server;

class ServiceFailure extends Exception {

    ServiceFailure() {
    }

}
