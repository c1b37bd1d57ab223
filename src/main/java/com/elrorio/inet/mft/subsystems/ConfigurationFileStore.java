/*
 * Maps a context name to a data file at rootDirectory/context/directoryName/fileName and opens or
 * deletes it through the DataFileFactory. With root "/data", context "d1" and directory "cfg", the
 * file lives in "/data/d1/cfg". openDataFile creates missing directories first and throws
 * CreationException if mkdirs fails.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;

public class ConfigurationFileStore {

	private final String rootDirectory;
	private final String directoryName;
	private final String fileName;
	private final DataFileFactory fileFactory;
	private static final String[] STRINGS = { decode(toChars("")),
			decode(toChars("")) };

	public ConfigurationFileStore(String rootDirectory, String directoryName, String fileName, DataFileFactory fileFactory) {
		Assert.isValidString(rootDirectory);
		this.rootDirectory = rootDirectory;
		Assert.isValidString(directoryName);
		this.directoryName = directoryName;
		// fileName only has to be non-null, unlike the two directory names, which must pass
		// isValidString.
		Assert.notNull(fileName);
		this.fileName = fileName;
		Assert.notNull(fileFactory);
		this.fileFactory = fileFactory;
	}

	public DataFile openDataFile(String context) throws DataFileFactory.CreationException {
		File dir = resolveDirectory(context);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				throw new DataFileFactory.CreationException(STRINGS[0] + dir + STRINGS[1]);
			}
		}
		
		return fileFactory.create(new File(dir, fileName).getPath());
	}

	public void deleteDataFile(String context) {
		File dir = resolveDirectory(context);
		File file = new File(dir, fileName);
		// The result of delete is ignored, so a missing file is not an error.
		file.delete();
	}

	public File resolveDirectory(String context) {
		File dir = new File(rootDirectory, context);
		return new File(dir, directoryName);
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7b;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constants.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 9;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 17;
					break;
				default:
					key = 123;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
