/*
 * Supplies the display title a handler uses when it runs its task.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

public interface ServiceSource {
    String getTitle();
}
