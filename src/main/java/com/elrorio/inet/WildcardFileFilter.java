/*
 * Filter link that keeps only the FileInfo entries whose name matches the wildcard, in input
 * order. The optional next filter is handed to the base class.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

import java.util.ArrayList;
import java.util.List;

public class WildcardFileFilter extends FileInfoFilter {
	private final Wildcard wildcard;

	public WildcardFileFilter(Wildcard wildcard, FileInfoFilter next) {
		super(next);
		Assert.notNull(wildcard);
		this.wildcard = wildcard;
	}

	public WildcardFileFilter(Wildcard wildcard) {
		// A null next filter makes this the end of the chain as far as this class is concerned.
		this(wildcard, (FileInfoFilter)null);
	}

	@Override
	protected FileInfo[] applyFilter(FileInfo[] infos) {
		List matches = new ArrayList();
		int i = 0;

		while(i < infos.length) {
			FileInfo info = infos[i];
			if (this.wildcard.matches(info.getName())) {
				matches.add(info);
			}

			++i;
		}

		// Empty input or no matches gives an empty array, never null.
		return (FileInfo[])((FileInfo[])matches.toArray(new FileInfo[matches.size()]));
	}
}
