package com.elrorio;

/**
 * The compression function of a message digest: processes one block of
 * sixteen words and keeps the four words of its state.
 */
interface Digest {

	/**
	 * Puts the state back to its starting words, as before the first block.
	 */
	void reset();

	void processBlock(int[] block);

	int getStateA();

	int getStateB();

	int getStateC();

	int getStateD();
}
