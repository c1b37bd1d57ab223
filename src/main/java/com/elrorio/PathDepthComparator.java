package com.elrorio;

import java.util.Comparator;

/**
 * This comparator orders a vector containing
 * elements of type FileInfo2.
 */
 
class PathDepthComparator implements Comparator {

	PathDepthComparator() {
		
	}
	
	public int compare(Object arg0, Object arg1) {
		
		// Cast to FileInfo2 classes
		
		FileInfo2 a = (FileInfo2) arg0;
		FileInfo2 b = (FileInfo2) arg1;
	
		// Count the slashes	
		
		String regexp = "/";
		
		// Need to split on regexp. Each
		// level of depth adds one to the
		// segments array. Note we split
		// the full path, not the path
		
		String line = a.getFullPath();
		String[] segmentsA = line.split(regexp);
		
		line = b.getFullPath();
		String[] segmentsB = line.split(regexp);
		
			
		// Longer paths counts as more. Directories
		// count one level deeper
		
		int depthA = segmentsA.length;
		if (a.isDirectory()) depthA++;
				
		int depthB = segmentsB.length;
		if (b.isDirectory()) depthB++;
		
		// If the paths "match", we will use
		// the length of the of full path to
		// determine which one has a deeper depth.
		// Sorting is descending so the deepest path wins.
		
		if (a.getPath().equals(b.getPath())) {
			return(b.getFullPath().length() - a.getFullPath().length());
		}
		
		// Result is based on how many elements. Sorting is descending
		// so the bigger number is more.
		
		return (depthB - depthA);
	}
}
