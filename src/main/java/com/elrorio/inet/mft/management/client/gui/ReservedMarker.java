/*
 * Declares no fields or methods; only the implicit default constructor exists.
 */
package com.elrorio.inet.mft.management.client.gui;

class ReservedMarker {
}
