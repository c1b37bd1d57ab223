/*
 * Uploads each local file whose name matches a configured regular expression from a local
 * directory to a remote directory over SFTP, and makes up to retryLimit extra attempts if a
 * session fails. The local list is built once, before any connection. Files are popped from its
 * end, so later attempts work only on entries that are still listed. From the second attempt on,
 * uploadFile tries to resume at an offset read from the server. The client disconnects after each
 * attempt and its connection is closed once at the end.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpRegexFileUploadAction extends AbstractSshAction {
	private static final String DESCRIPTION = toXorChars(toXorChars(""));
	/**
	 * The same array instance is returned on every call: thirteen property descriptors followed by
	 * the shared log descriptor.
	 */
	private static final PropertyDescriptor[] DESCRIPTORS = {
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)),
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new PasswordField()),
		new PropertyDescriptor(toXorChars(toXorChars("")), false, new FileField()),
		new PropertyDescriptor(toXorChars(toXorChars("")), false, new PasswordField()),
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new DirectoryField()),
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), false, new ChoiceField(new String[]{toXorChars(toXorChars("")), toXorChars(toXorChars("")), toXorChars(toXorChars("")) })),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new IntegerField(60)),
		new PropertyDescriptor(toXorChars(toXorChars("")), false, new FileField()),
		LOG_ACTION_DESCRIPTOR
	};

	/**
	 * Text placed before and after the regular expression in the success message.
	 */
	private static final String[] lookupStrings = new String[] {
		toXorChars(toXorChars("")),
		toXorChars(toXorChars(""))
	};

	private String localDirectory;
	private String regularExpression;
	private String remoteDirectory;
	/**
	 * Extra attempts after the first: 0 means a single attempt.
	 */
	private int retryLimit;

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setLocalDirectory(String localDirectory) {
		this.localDirectory = localDirectory;
	}

	public String getLocalDirectory() {
		return localDirectory;
	}

	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	public String getRegularExpression() {
		return regularExpression;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	protected void execute() throws Exception {
		RemoteFileClient client = createSftp();
		// Listing runs once, before the retry loop and outside both try blocks, so a listing
		// failure is never retried.
		List list = listFiles();
		try {
			for (int i = 0; i <= retryLimit; i++) {
				try {
					client.connect();

					initTransferMode(client);
					client.changeDirectory(remoteDirectory);

					// Files leave the list in reverse order of listFiles' result.
					while (!list.isEmpty()) {
						File file = (File)list.remove(list.size() - 1);
						uploadFile(client, file, i);
					}

					// Set only after the list has been emptied in this attempt.
					resultMessage = lookupStrings[0] + regularExpression + lookupStrings[1];
					break;
				} catch (Exception e) {
					// On the last attempt the failure propagates to the caller. Otherwise the code
					// waits retryInterval seconds, converted to milliseconds, then reconnects. An
					// interrupt just shortens the wait.
					if (i >= retryLimit) {
						throw e;
					} else {
						try {
							Thread.sleep(retryInterval * 1000);
						} catch (InterruptedException ie) {
							// intentionally blank
						}
					}
				} finally {
					// Runs after every attempt so that each retry begins with a fresh connect.
					client.disconnect();
				}
			}
		} finally {
			// Runs once after the retry loop, whether it ended by break or by exception.
			IOTools.close(client.getConnection());
		}
	}

	/**
	 * Throws FileNotFoundException when the directory does not exist. Entries are filtered through
	 * a FileRegexFilter built by createRegex. The result is copied into an ArrayList because
	 * Arrays.asList is fixed-size and execute removes elements.
	 */
	private List listFiles() throws Exception {
		File file = new File(localDirectory);
		if (!file.exists()) {
			throw new FileNotFoundException(localDirectory);
		}

		File[] eFiles = file.listFiles(new FileRegexFilter(createRegex(regularExpression)));
		List allFiles = new ArrayList(Arrays.asList(eFiles));
		return allFiles;
	}

	/**
	 * On a retry, getLongProperty is called with the file name and its value becomes the
	 * resumeUpload offset. Any exception in either call falls back to a full upload. Attempt 0
	 * always does a full upload.
	 */
	private void uploadFile(RemoteFileClient client, File file, int retry) throws ClientException {
		if (retry > 0) {
			try {
				long size = client.getLongProperty(file.getName());
				client.resumeUpload(file, size);
			} catch (Exception e) {
				client.uploadFile(file);
			}
		} else {
			client.uploadFile(file);
		}
		fireExternalFileUploaded(
			file.getAbsolutePath(),
			file.getName(),
			file.length()
		);
	}

	// Decoding step one of an obfuscated string constant
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed: its single char is XORed with 0x74.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x74;
		}
		return chars;
	}

	// Decoding step two of an obfuscated string constant
	private static String toXorChars(char[] chars) {
		// Each char is XORed with a key picked by index modulo 5, cycling 76, 34, 110, 7, 116.
		// Index 7, for example, uses 110. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 34;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
