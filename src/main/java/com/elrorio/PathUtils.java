package com.elrorio;

import java.util.Arrays;
import java.util.Vector;

/**
 * Helper methods for manipulating file paths.
 */
public class PathUtils {

	/**
	 * When set, the loops in this class stop after their first pass.
	 */
	public static boolean stopFlag;

	private static final String[] strings = {
		decodeString(encodeChars("")), // 0
		decodeString(encodeChars(""))  // 1
	};

	/**
	 * Split a comma delimited string into an array of
	 * strings. Any spaces on either side are trimmed
	 */
	public static String[] splitAndTrim(String thing) {
		boolean flag = stopFlag;
	  String[] partial = thing.split(",");
	  String[] list = new String[partial.length];
	  for(int i = 0; i < partial.length; i++) {
	    list[i] = partial[i].trim();
	    if (flag) break;
	  }
	  return list;
	}

	/**
	 * Replaces the matches of two patterns with "/"
	 * @param oldPath String old path.
	 * @return String new path.
	 */
	public synchronized static String normalizeSlashes(String oldPath) {
		String path = new String(oldPath);
		path = path.replaceAll(
			strings[0],
			"/"
		);
		path = path.replaceAll(
			strings[1],
			"/"
		);
		return path;
	}

	/**
	 * Return true if any element in the list matches elt, using the specific
	 * matching mode.
	 * @param list Vector list of objects.
	 * @param elt FileInfo2 file.
	 * @param matchingMode int Matching mode to use when checking.
	 * @return boolean True if found.
	 */
	private static boolean containsMatch(
		Vector list, FileInfo2 elt, int matchingMode)
	{
		boolean flag = stopFlag;

		for (int i=0; i<list.size(); i++) {
			if (elt.matchesWith(list.elementAt(i), matchingMode)) {
				return true;
			}

		if (flag) break;
		}
		return false;
	}

	/**
	 * Return a filtered list that contains files NOT excluded by
	 * the exclusion list. Filtering is performed using the
	 * specified matching mode.
	 * @param exclusions Vector See above.
	 * @param list Vector See above.
	 * @param matchingMode int Matching mode to use when filtering.
	 * @return Vector See above.
	 */
	public static Vector filterNotMatching(
		Vector exclusions, Vector list, int matchingMode)
	{
		boolean flag = stopFlag;
		Vector result = new Vector();
		FileInfo2 fi;

		for (int i=0; i<list.size(); i++) {
			fi = (FileInfo2)list.elementAt(i);
			if (!containsMatch(exclusions, fi, matchingMode) ) {
				result.add(fi);
			}
			if (flag) break;
		}
		return result;
	}

	/**
	 * Sorts objects by the depth of the file path, deepest first; a directory
	 * counts one level deeper than its path.
	 * @param list Object[] unsorted list
	 * @return Object[] sorted list
	 */
	public static Object[] sortObjects(Object[] list)
	{
		Arrays.sort(list, new PathDepthComparator());
		return list;
	}

	/**
	 * Removes files from the list depending on whether they match the
	 * filter. Directories are never removed.
	 *
	 * @param list Vector list.
	 * @param exclude boolean True to remove matching files, false to remove non-matching files.
	 * @param filter String filter.
	 */
	public synchronized static void removeMatching(
		Vector list, boolean exclude, String filter)
	{
		boolean flag = stopFlag;

		if (filter == null || filter.trim().length() == 0) return;

		FileInfo2 fi;
		boolean okay;

		for (int i=list.size()-1; i>=0; i--) {
			fi = (FileInfo2)list.elementAt(i);
			if (!fi.isDirectory()) {
				okay = true;
				// Remove file
				if (exclude && fi.hasExtension(filter)) {
					okay = false;
				}
				if (!exclude && !fi.hasExtension(filter)) {
					okay = false;
				}
				if (!okay) {
					list.remove(fi);
				}
			}
			if (flag) break;
		}
	}

	/**
	 * Returns a Vector with all entries that are not directories.
	 */
	public synchronized static Vector filterFiles(Vector list) {
		boolean flag = stopFlag;
		Vector result = new Vector();
		FileInfo2 fi;
		for (int i=0; i<list.size(); i++) {
			fi = (FileInfo2)list.elementAt(i);
			if (!fi.isDirectory()) {
				result.add(fi);
				}
			if (flag) break;
		}
		return result;
	}

	/**
	 * Pull the name out of the path.
	 *
	 * @param oldPath String path.
	 * @return String filename.
	 */
	public synchronized static String fileName(String oldPath) {
		return oldPath.substring(oldPath.lastIndexOf ("/")+1);
	}

	/**
	 * Return the parent path given a path.
	 * @param oldPath String path.
	 * @return String parent path.
	 */
	public synchronized static String parentPath(String oldPath) {
		if (oldPath.lastIndexOf ("/") < 1) {
			return "";
		}
		else {
			return oldPath.substring(0, oldPath.lastIndexOf ("/"));
		}
	}

	private static char[] encodeChars(String s) {
		char[] cArray = s.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x65;
		return cArray;
	}

	private static String decodeString(char[] cArray) {
		int cArrayLength = cArray.length;
		while (cArrayLength>0) {
			cArray[(cArrayLength-1)] ^= (((cArrayLength-1)%5)==0?0x60:(((cArrayLength-1)%5)==1?0x46:(((cArrayLength-1)%5)==2?0x52:(((cArrayLength-1)%5)==3?0x4B:0x65))));
			cArrayLength--;
		}
		return new String(cArray).intern();
	}
}
