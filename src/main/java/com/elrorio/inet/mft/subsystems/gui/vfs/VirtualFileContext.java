/*
 * Empty package-private class, with no fields or methods.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

class VirtualFileContext {
}
