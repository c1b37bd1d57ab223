/*
 * Checked exception thrown by Subsystem.create when a component cannot be built; wrapped by onSet.
 */
package com.elrorio.inet.mft.subsystems;

public class SubsystemException extends Exception {

	public SubsystemException() {
		
	}

	public SubsystemException(String message) {
		super(message);
	}

	public SubsystemException(String message, Throwable cause) {
		super(message, cause);
	}

	public SubsystemException(Throwable cause) {
		super(cause);
	}
}
