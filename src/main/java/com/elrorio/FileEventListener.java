/*
 * Callback for code that wants a FileConvertedEvent after LineEndingConverter rewrites a file.
 * notifyListeners calls fileChanged once per registered listener.
 */
package com.elrorio;

import java.util.EventListener;

public interface FileEventListener extends EventListener
{
	//-----------------------------------------------------------
	// Methods
	//-----------------------------------------------------------
	public void fileChanged(FileConvertedEvent event);
}
