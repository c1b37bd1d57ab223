package com.elrorio;

/**
 * The transfer engine entry associated with a wrapped exception.
 */
class WrappedException extends RuntimeException {

	/** The entry containing the exception. */
	final TransferEngine entry;
	
	/**
	 * @param entry 	The entry containing the exception.
	 */
	public WrappedException(TransferEngine entry) {
		super();
		this.entry = entry;
	}
	
	/**
	 * @param entry 	The entry containing the exception.
	 * @param message 	The exception message.
	 */
	public WrappedException(TransferEngine entry, String message) {
		super(message);
		this.entry = entry;
	}
}
