/*
 * Filter stage that returns the file list sorted by a comparator. FileInfoComparator is the
 * default, and the next filter in the chain may be null.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.Comparator;

public class SortedFileInfoList extends FileInfoFilter {
	
	private final Comparator comparator;
	
	public SortedFileInfoList(Comparator comparator, FileInfoFilter next) {
		super(next);
		Assert.notNull(comparator);
		this.comparator = comparator;
	}

	public SortedFileInfoList(FileInfoFilter next) {
		this(new FileInfoComparator(), next);
	}

	public SortedFileInfoList(Comparator comparator) {
		this(comparator, null);
	}

	public SortedFileInfoList() {
		this(new FileInfoComparator());
	}

	@Override
	protected FileInfo[] applyFilter(FileInfo fileList[]) {
		FileInfo copy[] = fileList.clone();
		Arrays.sort(copy, comparator);
		return copy;
	}
}
