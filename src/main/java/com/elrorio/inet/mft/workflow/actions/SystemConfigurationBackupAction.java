/*
 * Builds a zip archive of selected files from a server directory and writes it into a destination
 * directory. execute makes sure the destination exists and names the archive from the current date
 * and time. It then collects the files to back up and hands them to ZipWriter. Only direct
 * children whose names end with one of three suffixes are picked, plus the files named by
 * lookupStrings[1] and lookupStrings[2].
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.zip.ZipWriter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {
	private static final String DESCRIPTION = toXorChars(toXorChars(""));
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new DirectoryField()),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new DirectoryField()),
		LOG_ACTION_DESCRIPTOR
	};

	private static final String[] lookupStrings = new String[] {
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars("")),
		toXorChars(toXorChars(""))
	};

	private String destinationDirectory;
	private String serverDirectory;

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setDestinationDirectory(String destinationDirectory) {
		this.destinationDirectory = destinationDirectory;
	}

	public String getServerDirectory() {
		return serverDirectory;
	}

	public void setServerDirectory(String serverDirectory) {
		this.serverDirectory = serverDirectory;
	}

	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public void execute() throws Exception {
		File destination = new File(destinationDirectory);
		// mkdir creates only the final directory, not any missing parents.
		if(!destination.exists()) {
			destination.mkdir();
		}

		File serverDir=new File(serverDirectory);
		File backupFile=new File(destination,getFileName());
		Vector files=this.getFilesToZip(serverDir);
		new ZipWriter().write(
			backupFile,
			files
		);

		// Set only after ZipWriter.write returns.
		resultMessage = lookupStrings[5] + destination.getAbsolutePath();
	}

	private String getFileName() {
		// The current time is formatted with pattern lookupStrings[7], and every '-' is replaced
		// by '_'. The text is then wrapped in prefix lookupStrings[6] and suffix lookupStrings[8].
		// A formatted "a-b", for example, becomes lookupStrings[6] + "a_b" + lookupStrings[8].
		SimpleDateFormat sdf=new SimpleDateFormat(lookupStrings[7]);
		String result = sdf.format(new Date());
		result = result.replace('-','_');

		return (lookupStrings[6] + result + lookupStrings[8]);
	}

	/**
	 * listFiles returns only direct children, so there is no recursion. The else-if chain adds
	 * each child at most once, even if its name ends with more than one suffix.
	 */
	private Vector getFilesToZip(File directory){
		File [] allFiles = directory.listFiles();
		Vector result = new Vector();

		Vector fileList = new Vector(Arrays.asList(allFiles));
		for(int i=0;i<fileList.size();i++){
			File curFile = (File) fileList.get(i);
			String name= curFile.getName();
			if(name.endsWith(lookupStrings[0]))
				result.add(curFile);
			else if (name.endsWith(lookupStrings[3]))
				result.add(curFile);
			else if (name.endsWith(lookupStrings[4]))
				result.add(curFile);
		}

		// Added whether or not it exists, while the lookupStrings[2] file is added only if
		// present. Either can also already be in the list from the suffix match.
		File configFile = new File(directory,lookupStrings[1]);
		result.add(configFile);
		File usersFile = new File(directory,lookupStrings[2]);
		if(usersFile.exists())
			result.add(usersFile);


		return result;
	}

	// Decoding step one of an obfuscated string constant
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed: its single char is XORed with 0x7a.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7a;
		}
		return chars;
	}

	// Decoding step two of an obfuscated string constant
	private static String toXorChars(char[] chars) {
		// Each char is XORed with a key picked by index modulo 5, cycling 67, 55, 114, 59, 122,
		// and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 122;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
