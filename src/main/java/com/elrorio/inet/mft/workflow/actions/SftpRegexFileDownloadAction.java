/*
 * Downloads each remote file whose name matches a configured regular expression from a remote
 * directory over SFTP into a local directory, and makes up to retryLimit extra attempts if a
 * session fails. execute connects, sets the transfer mode and both directories, and builds the
 * match list once. It then pops files off the end of that list, so a later attempt works only on
 * entries that are still listed. Each name must resolve strictly inside the local directory before
 * downloadFile runs. From the second attempt on, downloadFile tries to resume from the length of
 * the local file.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.connection.ClientException;
import com.elrorio.inet.connection.RemoteFile2;
import com.elrorio.inet.connection.RemoteFileClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class SftpRegexFileDownloadAction extends AbstractSshAction {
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
		new PropertyDescriptor(toXorChars(toXorChars("")), true),
		new PropertyDescriptor(toXorChars(toXorChars("")), true, new DirectoryField()),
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
	 * Extra attempts after the first: 0 means one attempt, and 2 means up to three connections.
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
		// Stays null until the first attempt reaches the listing step. It then survives across
		// attempts, so entries removed earlier are not handled again.
		List list = null;
		try {
			// Runs retryLimit + 1 attempts at most, and the break after success ends the loop
			// early.
			for (int i = 0; i <= retryLimit; i++) {
				try {
					client.connect();

					initTransferMode(client);
					client.setLocalDirectory(new File(localDirectory));
					client.changeDirectory(remoteDirectory);
					// Only the first attempt that gets this far lists the remote directory. Later
					// attempts reuse whatever is left in the list.
					list = initFileList(client, list);

					while (!list.isEmpty()) {
						// Collections.list yields an ArrayList, so removing the last element is
						// cheap. Files are handled in reverse listing order.
						RemoteFile2 remoteFile = (RemoteFile2)list.remove(list.size() - 1);
						// Rejects names that resolve outside the local directory or onto the
						// directory itself, such as "../x" or ".". The IOException goes to the
						// same catch as any transfer failure.
						if (!isInsideDirectory(localDirectory, remoteFile.getFilename())) {
							throw new IOException(remoteFile.getFilename());
						}
						downloadFile(
							client,
							remoteFile,
							new File(localDirectory + "" + remoteFile.getFilename()),
							i
						);
					}

					// Reached only after the list has been emptied in this attempt.
					resultMessage = lookupStrings[0] + regularExpression + lookupStrings[1];
					break;
				} catch (Exception e) {
					// On the last attempt the failure propagates to the caller. Otherwise the code
					// waits retryInterval seconds, converted to milliseconds, before reconnecting.
					// An interrupt just ends the wait early.
					if (i == retryLimit) {
						throw e;
					} else {
						try {
							Thread.sleep(retryInterval * 1000);
						} catch (InterruptedException ie) {
							// intentionally blank
						}
					}
				} finally {
					// Runs after every attempt, whether it succeeded or failed, so each retry
					// starts from a fresh connect.
					client.disconnect();
				}
			}
		} finally {
			// Runs once after all attempts, including when the first connect threw.
			IOTools.close(client.getConnection());
		}
	}

	/**
	 * Both paths are normalized so ".." segments are folded before the prefix test. With base
	 * /data, the name "a/../b" gives /data/b and passes, while "../etc" gives /etc and fails.
	 * Path.startsWith compares whole name elements, so /data2 is not inside /data. An absolute
	 * name replaces base in resolve and passes only if it lies under base.
	 */
	private static boolean isInsideDirectory(String directory, String name) {
		Path base = Paths.get(directory).toAbsolutePath().normalize();
		Path target = base.resolve(name).normalize();
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Lists the remote directory only when list is null. A non-null list is returned as it was
	 * passed in.
	 */
	private List initFileList(RemoteFileClient client, List list) throws ClientException {
		if (list == null) {
			Enumeration eFiles = client.listMatchingFiles(regularExpression);
			list = Collections.list(eFiles);
		}
		return list;
	}

	/**
	 * On a retry, File.length gives the byte count already on disk (0 if the file is absent), and
	 * that value is passed as the resume offset. Any exception from the resume falls back to a
	 * full download. The event reports the local path, name and length read after the transfer.
	 */
	private void downloadFile(RemoteFileClient client, RemoteFile2 remoteFile, File file, int retry) throws ClientException {
		if (retry > 0) {
			try {
				client.resumeDownload(remoteFile.getFilename(), file.length());
			} catch (Exception e) {
				client.downloadFile(remoteFile.getFilename(), remoteFile.getFilename());
			}
		} else {
			client.downloadFile(remoteFile.getFilename(), remoteFile.getFilename());
		}
		fireExternalFileDownloaded(
			file.getAbsolutePath(),
			file.getName(),
			file.length()
		);
	}

	// Decoding step one of an obfuscated string constant
	private static char[] toXorChars(String s) {
		// Only a one-character input is changed: its single char is XORed with 5. Longer or empty
		// input comes back as its char array.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 5;
		}
		return chars;
	}

	// Decoding step two of an obfuscated string constant
	private static String toXorChars(char[] chars) {
		// Each char is XORed with a key picked by index modulo 5, cycling 7, 66, 62, 32, 5; for
		// example, index 6 uses 66. XOR undoes itself, so running the same cycle twice restores
		// the input. The result is interned, so equal results share one instance.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
