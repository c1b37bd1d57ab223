package com.elrorio.inet.mft.management.server;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * Provides persistent storage for a long value implemented
 * with light-weight encryption.
 */
class EncryptedLongStore {

	private final File file;

	private static final String[] keys = new String[] {decodeString(toXorChars("")), decodeString(toXorChars(""))};

	/**
	 * Create a new long store.
	 *
	 * @param fileName Name of the file (not null)
	 */
	public EncryptedLongStore(String fileName) { file = new File(fileName); }

	/**
	 * Save a long value to an encrypted file using random padding.
	 *
	 * @param value Long value
	 * @throws IOException Writing the file failed.
	 */
	public void writeValue(long value) throws IOException {
		byte[] serverTime = newRandomBlock();

		BigEndianBits.putLong(value, serverTime, 5);
		IOTools.writeFile(file, transform(serverTime, true));
	}

	/**
	 * Reads the value from an encrypted file.
	 *
	 * @return Long value
	 * @throws IOException Reading the file failed.
	 */
	public long readValue() throws IOException {
		return BigEndianBits.getLong(transform(IOTools.readFile(file), false), 5);
	}

	private byte[] transform(byte[] data, boolean encrypt) {
		final int outerCount = LicensePermissionRequest.counter;
		com.elrorio.BlockCipher cipher = new com.elrorio.BlockCipher(StringTools.encode(keys[1], keys[0]));
		byte[] coded = new byte[data.length];
		for (int i = 0; i < coded.length; i += cipher.getBlockSize())
		{
			if(encrypt) {
				cipher.encryptBlock(data, i, coded, i);
				if(0 != outerCount)
					cipher.decryptBlock(data, i, coded, i);
			}
			else
				cipher.decryptBlock(data, i, coded, i);
			
			if(0 != outerCount) break;
		}
		return coded;
	}

	private byte[] newRandomBlock() {
		Random rand = new Random();
		byte[] tmpArray = new byte[16 + 8 * rand.nextInt(3)];
		rand.nextBytes(tmpArray);
		return tmpArray;
	}
	
	private static char[] toXorChars(final String s)
    {
		final char xor = (char) 33;
		char[] tmpArray = s.toCharArray();
		if (tmpArray.length == 1 ) {
			tmpArray[0] = (char)(tmpArray[0] ^ xor);
		}
		return tmpArray;
	}

    private static String decodeString(final  char[] encArray) {
        final char[] xor = new char[] {127, 33, 101, 68, 33};
        char[] resultArray = new char[encArray.length];
        for(int ii=0, len = resultArray.length; ii < len; ii++){
            resultArray[ii] = (char) (encArray[ii] ^ xor[ii % xor.length]);
        }
        return new String(resultArray).intern();
    }

}
