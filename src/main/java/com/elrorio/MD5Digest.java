/*
 * Applies the MD5 compression function to a running four-word state. A caller resets the state,
 * feeds each 16-word block of an already padded message to processBlock in order, then reads the
 * four words through the getters. The class does no padding or byte packing, and it holds mutable
 * state, so one instance should serve one message at a time.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

final class MD5Digest implements Digest {


	/**
	 * Bitwise select: where a bit of x is 1 it takes y's bit, otherwise z's. For example, x=1100,
	 * y=1010, z=0110 gives 1000|0010 = 1010.
	 */
	private static int auxF(int x, int y, int z) {
		return (x & y) | (~x & z);
	}



	/**
	 * Bitwise select keyed on z: where z is 1 the bit comes from x, otherwise from y.
	 */
	private static int auxG(int x, int y, int z) {
		return (x & z) | (y & ~z);
	}



	/**
	 * Per-bit parity of the three inputs.
	 */
	private static int auxH(int x, int y, int z) {
		return (x ^ y ^ z);
	}



	/**
	 * Matches the MD5 fourth-round function, which is not symmetric in its inputs, so argument
	 * order matters.
	 */
	private static int auxI(int x, int y, int z) {
		return y ^ (x | (~z));
	}



	/**
	 * Adds, rotates left by s, then adds b. Int addition wraps modulo 2^32, which the algorithm
	 * relies on. The roundG, roundH and roundI helpers differ from this one only in the auxiliary
	 * function they use.
	 */
	private static int roundF(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitOps.rotateLeft(a + auxF(b, c, d) + x + t, s);
	}



	private static int roundG(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitOps.rotateLeft(a + auxG(b, c, d) + x + t, s);
	}



	private static int roundH(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitOps.rotateLeft(a + auxH(b, c, d) + x + t, s);
	}



	private static int roundI(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitOps.rotateLeft(a + auxI(b, c, d) + x + t, s);
	}



	/**
	 * Chaining words that carry over between blocks; after the last block they are the digest
	 * words A to D.
	 */
	private int stateA;
	private int stateB;
	private int stateC;
	private int stateD;



	public MD5Digest() {
		reset();
	}



	/**
	 * These initial values must be restored before a new message is hashed, because processBlock
	 * accumulates into them.
	 */
	public void reset() {
		stateA = 0x67452301;
		stateB = 0xefcdab89;
		stateC = 0x98badcfe;
		stateD = 0x10325476;
	}



	/**
	 * The block must hold at least 16 words, as indices 0 to 15 are read. Each step updates one
	 * register in the rotation a, d, c, b, using the newest values of the other three.
	 */
	public void processBlock(int[] block) {

		boolean flag=MD5MessageDigest.checkFlag;

		// Working copies keep the pre-block state intact, so it can be added back at the end.
		int a = stateA;
		int b = stateB;
		int c = stateC;
		int d = stateD;

		a = roundF(a, b, c, d,  block[0],  7, 0xd76aa478);
		d = roundF(d, a, b, c,  block[1], 12, 0xe8c7b756);
		c = roundF(c, d, a, b,  block[2], 17, 0x242070db);
		b = roundF(b, c, d, a,  block[3], 22, 0xc1bdceee);
		a = roundF(a, b, c, d,  block[4],  7, 0xf57c0faf);
		d = roundF(d, a, b, c,  block[5], 12, 0x4787c62a);
		c = roundF(c, d, a, b,  block[6], 17, 0xa8304613);
		b = roundF(b, c, d, a,  block[7], 22, 0xfd469501);
		a = roundF(a, b, c, d,  block[8],  7, 0x698098d8);
		d = roundF(d, a, b, c,  block[9], 12, 0x8b44f7af);
		c = roundF(c, d, a, b, block[10], 17, 0xffff5bb1);
		b = roundF(b, c, d, a, block[11], 22, 0x895cd7be);
		a = roundF(a, b, c, d, block[12],  7, 0x6b901122);
		d = roundF(d, a, b, c, block[13], 12, 0xfd987193);
		c = roundF(c, d, a, b, block[14], 17, 0xa679438e);
		b = roundF(b, c, d, a, block[15], 22, 0x49b40821);

		a = roundG(a, b, c, d,  block[1],  5, 0xf61e2562);
		d = roundG(d, a, b, c,  block[6],  9, 0xc040b340);
		c = roundG(c, d, a, b, block[11], 14, 0x265e5a51);
		b = roundG(b, c, d, a,  block[0], 20, 0xe9b6c7aa);
		a = roundG(a, b, c, d,  block[5],  5, 0xd62f105d);
		d = roundG(d, a, b, c, block[10],  9,  0x2441453);
		c = roundG(c, d, a, b, block[15], 14, 0xd8a1e681);
		b = roundG(b, c, d, a,  block[4], 20, 0xe7d3fbc8);
		a = roundG(a, b, c, d,  block[9],  5, 0x21e1cde6);
		d = roundG(d, a, b, c, block[14],  9, 0xc33707d6);
		c = roundG(c, d, a, b,  block[3], 14, 0xf4d50d87);
		b = roundG(b, c, d, a,  block[8], 20, 0x455a14ed);
		a = roundG(a, b, c, d, block[13],  5, 0xa9e3e905);
		d = roundG(d, a, b, c,  block[2],  9, 0xfcefa3f8);
		c = roundG(c, d, a, b,  block[7], 14, 0x676f02d9);
		b = roundG(b, c, d, a, block[12], 20, 0x8d2a4c8a);

		a = roundH(a, b, c, d,  block[5],  4, 0xfffa3942);
		d = roundH(d, a, b, c,  block[8], 11, 0x8771f681);
		c = roundH(c, d, a, b, block[11], 16, 0x6d9d6122);
		b = roundH(b, c, d, a, block[14], 23, 0xfde5380c);
		a = roundH(a, b, c, d,  block[1],  4, 0xa4beea44);
		d = roundH(d, a, b, c,  block[4], 11, 0x4bdecfa9);
		c = roundH(c, d, a, b,  block[7], 16, 0xf6bb4b60);
		b = roundH(b, c, d, a, block[10], 23, 0xbebfbc70);
		a = roundH(a, b, c, d, block[13],  4, 0x289b7ec6);
		d = roundH(d, a, b, c,  block[0], 11, 0xeaa127fa);
		c = roundH(c, d, a, b,  block[3], 16, 0xd4ef3085);
		b = roundH(b, c, d, a,  block[6], 23,  0x4881d05);
		a = roundH(a, b, c, d,  block[9],  4, 0xd9d4d039);
		d = roundH(d, a, b, c, block[12], 11, 0xe6db99e5);
		c = roundH(c, d, a, b, block[15], 16, 0x1fa27cf8);
		b = roundH(b, c, d, a,  block[2], 23, 0xc4ac5665);

		a = roundI(a, b, c, d,  block[0],  6, 0xf4292244);
		d = roundI(d, a, b, c,  block[7], 10, 0x432aff97);
		c = roundI(c, d, a, b, block[14], 15, 0xab9423a7);
		b = roundI(b, c, d, a,  block[5], 21, 0xfc93a039);
		a = roundI(a, b, c, d, block[12],  6, 0x655b59c3);
		d = roundI(d, a, b, c,  block[3], 10, 0x8f0ccc92);
		c = roundI(c, d, a, b, block[10], 15, 0xffeff47d);
		b = roundI(b, c, d, a,  block[1], 21, 0x85845dd1);
		a = roundI(a, b, c, d,  block[8],  6, 0x6fa87e4f);
		d = roundI(d, a, b, c, block[15], 10, 0xfe2ce6e0);
		c = roundI(c, d, a, b,  block[6], 15, 0xa3014314);
		b = roundI(b, c, d, a, block[13], 21, 0x4e0811a1);
		a = roundI(a, b, c, d,  block[4],  6, 0xf7537e82);
		d = roundI(d, a, b, c, block[11], 10, 0xbd3af235);
		c = roundI(c, d, a, b,  block[2], 15, 0x2ad7d2bb);
		b = roundI(b, c, d, a,  block[9], 21, 0xeb86d391);

		// Feed-forward: the results are added to the previous state rather than replacing it, so
		// each block builds on every earlier one.
		stateA += a;
		stateB += b;
		stateC += c;
		stateD += d;

		if(flag==true){Event.count++;}
	}



	/**
	 * Only meaningful as part of the digest once every block has been processed.
	 */
	public int getStateA() {
		return stateA;
	}



	public int getStateB() {
		return stateB;
	}



	public int getStateC() {
		return stateC;
	}



	public int getStateD() {
		return stateD;
	}

}
