/*
 * Converts an AccessPermissions object to and from a fixed nine-character string, one position per
 * permission. The order is download, upload, delete, append, list files, list subdirs, make
 * subdir, remove subdir, browse subdir. formatPermissions writes a letter or '-' at each position,
 * and parsePermissions reads the same positions back, so a formatted string parses to the same
 * nine flags.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.util.event.Event;

public class AccessPermissionsCodec {
	
	/**
	 * Letters repeat: 'R' is also used for remove subdir, and 'D' for both delete and list
	 * subdirs. Only the position gives a letter its meaning.
	 */
	private static final char downloadSymbol = 'R';			// Allow download
	private static final char uploadSymbol = 'W';			// Allow upload
	private static final char deleteSymbol = 'D';			// Allow delete
	private static final char appendSymbol = 'A';			// Allow append
	private static final char listFilesSymbol = 'F';		// Allow list files
	private static final char listDirsSymbol = 'D';			// Allow list subdirs
	private static final char makeDirSymbol = 'M';			// Allow make subdir
	private static final char removeDirSymbol = 'R';		// Allow remove subdir
	private static final char browseSymbol = 'I';			// Allow browse subdir
	private static final char absentSymbol = '-';

	/**
	 * With every permission set the result is "RWDAFDMRI", and with none it is "---------". A null
	 * value throws NullPointerException at the first getter.
	 */
	public String formatPermissions(AccessPermissions value) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(value.isFileDownloadingAllowed()			? downloadSymbol : absentSymbol);
		buffer.append(value.isFileUploadingAllowed()			? uploadSymbol : absentSymbol);
		buffer.append(value.isFileDeletionAllowed()				? deleteSymbol : absentSymbol);
		buffer.append(value.isFileAppendingAllowed()			? appendSymbol : absentSymbol);
		buffer.append(value.isFileListingAllowed()				? listFilesSymbol : absentSymbol);
		buffer.append(value.isDirectoriesListingAllowed()		? listDirsSymbol : absentSymbol);
		buffer.append(value.isDirectoryMakingAllowed()			? makeDirSymbol : absentSymbol);
		buffer.append(value.isDirectoryDeletionAllowed()		? removeDirSymbol : absentSymbol);
		buffer.append(value.isSubdirectoriesBrowsingAllowed()	? browseSymbol : absentSymbol);
		return buffer.toString();
	}
	
	/**
	 * value must hold at least nine characters, or charAt throws StringIndexOutOfBoundsException;
	 * any extra characters are ignored. A position counts as allowed only on an exact,
	 * case-sensitive match, so '-' or any other character clears that flag. For example,
	 * "R--------" yields downloading only.
	 */
	public AccessPermissions parsePermissions(String value) {
		boolean flag = VirtualFileListPanel.toggleFlag;
		AccessPermissions result = new AccessPermissions();

		result.setFileDownloadingAllowed	(value.charAt(0) == downloadSymbol);
		result.setFileUploadingAllowed		(value.charAt(1) == uploadSymbol);
		result.setFileDeletionAllowed		(value.charAt(2) == deleteSymbol);
		result.setFileAppendingAllowed		(value.charAt(3) == appendSymbol);
		result.setFileListingAllowed		(value.charAt(4) == listFilesSymbol);
		result.setDirectoriesListingAllowed	(value.charAt(5) == listDirsSymbol);
		result.setDirectoryMakingAllowed	(value.charAt(6) == makeDirSymbol);
		result.setDirectoryDeletionAllowed	(value.charAt(7) == removeDirSymbol);
		result.setSubdirectoriesBrowsingAllowed(value.charAt(8) == browseSymbol);

		if (Event.mode != 0) {
			VirtualFileListPanel.toggleFlag = !flag;
		}
		return result;
	}

}
