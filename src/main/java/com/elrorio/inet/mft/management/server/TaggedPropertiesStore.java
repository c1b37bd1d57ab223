/*
 * Config store that keeps one raw file plus a directory of tagged property files. readBytes and
 * writeBytes move the whole content of the file at filePath. getTaggedProperties loads the
 * directory entries matching the fileFilter prefix and a fixed suffix. setTaggedProperties deletes
 * the matching entries and then writes one file per TaggedProperties, named from the prefix and
 * its tag. The public static instanceCount is shared by every instance and is read at the start of
 * each method that loops over files.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.TaggedPropertiesFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaggedPropertiesStore implements ConfigStore {

	public TaggedPropertiesStore(String name, String path, String owner, String filePath, String directory, String fileFilter) {
		int instances = instanceCount;
		// Each of the six arguments must pass Assert.isValidString before it is stored, and the
		// final fields never change afterwards.
		Assert.isValidString(name);
		this.name = name;
		Assert.isValidString(path);
		this.path = path;
		Assert.isValidString(owner);
		this.owner = owner;
		Assert.isValidString(filePath);
		this.filePath = filePath;
		Assert.isValidString(directory);
		this.directory = directory;
		Assert.isValidString(fileFilter);
		this.fileFilter = fileFilter;
		logger = Logger.getLogger(TaggedPropertiesStore.strings[0]);
		// counts constructions only while Event.instanceCount is non-zero
		if (Event.instanceCount != 0) {
			instances++;
			instanceCount = instances;
		}
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getOwner() {
		return owner;
	}

	public byte[] readBytes() throws IOException {
		// The stream is opened before the try, so a missing file throws FileNotFoundException with
		// nothing to close. The whole file is buffered in memory before it is returned.
		FileInputStream fis = new FileInputStream(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			IOTools.copy(fis, baos);
			return baos.toByteArray();
		} finally {
			IOTools.close(fis);
		}
	}

	public void writeBytes(byte[] bytes) throws IOException {
		OutputStream fos = null;

		try {
			// FileOutputStream truncates any existing file, so the bytes replace the old content
			// rather than being appended to it.
			fos = new FileOutputStream(filePath);
			fos.write(bytes);
		} finally {
			IOTools.close(fos);
		}
	}

	public TaggedProperties[] getTaggedProperties() {
		int instances = instanceCount;
		List props = new ArrayList();

		File f = new File(directory);
		// Matches names that start with fileFilter and end with the second string, which is the
		// same filter deleteAll uses and the same shape buildFileName produces.
		File files[] = f.listFiles(new PrefixSuffixFilter(fileFilter, strings[1]));

		for (int i = 0; i < files.length; i++) {
			// loadFile swallows read failures, so an unreadable file is skipped and the result can
			// be shorter than the listing.
			loadFile(files[i], props);
			// a non-zero instanceCount stops after the first entry
			if (instances != 0) {
				break;
			}
		}

		// When nothing loads, the result is an empty array rather than null.
		return (TaggedProperties[]) props.toArray(new TaggedProperties[props.size()]);
	}

	public void setTaggedProperties(TaggedProperties[] props) throws IOException {
		int instances = instanceCount;
		// Matching files are deleted before any save, so entries not in props disappear from the
		// directory. If a save throws, only the files written before it remain.
		deleteAll();
		for (int i = 0; i < props.length; i++) {
			saveOne(props[i]);
			if (instances != 0) {
				break;
			}
		}
	}

	private void saveOne(TaggedProperties props) throws IOException {
		String filename = buildFileName(props);

		// Two entries with the same tag, or two without a tag, map to the same file name, and the
		// later one overwrites the earlier.
		FileOutputStream fos = new FileOutputStream(new File(directory, filename).getAbsolutePath());

		try {
			// Written through TaggedProperties.store with an empty comment argument.
			props.store(fos, "");
		} finally {
			IOTools.close(fos);
		}
	}

	private void deleteAll() {
		int instances = instanceCount;
		File f = new File(directory);
		File files[] = f.listFiles(new PrefixSuffixFilter(fileFilter, strings[1]));

		for (int i = 0; i < files.length; i++) {
			FileTools.delete(files[i], false);
			if (instances != 0) {
				break;
			}
		}
	}

	private void loadFile(File f, List p) {
		try {
			TaggedPropertiesFile fp = new TaggedPropertiesFile(f);
			p.add(fp.read());
		} catch (Throwable t) {
			// Failures are logged at WARNING and not rethrown, so one bad file does not stop the
			// other files from loading.
			logger.log(Level.WARNING, strings[2], t);
		}
	}

	private String buildFileName(TaggedProperties props) {
		String tag = props.getTag();
		StringBuffer ret = new StringBuffer();

		ret.append(fileFilter);
		// A null or zero-length tag adds nothing, so an untagged entry's name is just the prefix
		// followed by the suffix.
		if (null != tag && 0 != tag.length()) {
			ret.append("").append(tag);
		}
		// This is the same suffix the directory filters match on, so a saved file is found again
		// by getTaggedProperties and deleteAll.
		ret.append(strings[1]);

		return ret.toString();
	}

	private final String name;
	private final String path;
	private final String owner;
	private final String filePath;
	private final String directory;
	private final String fileFilter;
	private final Logger logger;

	/**
	 * Public, mutable and shared by all instances. The constructor increments it only while
	 * Event.instanceCount is non-zero, and each looping method reads it once on entry.
	 */
	public static int instanceCount = 0;

	/**
	 * Built once when the class loads. The three entries serve as the logger name, the file suffix
	 * used for filtering and naming, and the warning message in loadFile.
	 */
	static private final String[] strings = {
			TaggedPropertiesStore.decodeString(decodeChars("")),
			TaggedPropertiesStore.decodeString(decodeChars("")),
			TaggedPropertiesStore.decodeString(decodeChars(""))
	};

	/**
	 * A one-character input is first XORed with a fixed value; a longer input is returned
	 * unchanged.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 40);
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with a key chosen by its index modulo five, and the result
	 * is interned.
	 */
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 93 : (i % 5 == 1 ? 109 : (i % 5 == 2 ? 50 : (i % 5 == 3 ? 120 : 40)))));
		}
		return new String(chars).intern();
	}

}
