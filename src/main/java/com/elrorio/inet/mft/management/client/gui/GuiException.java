/*
 * Abstract checked exception with no members, so only subclasses can be thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

abstract public class GuiException extends Exception {
}
