/*
 * Base for the record comparators, holding the shared ascending flag that subclasses use to negate
 * their result.
 */
package com.elrorio;

import java.util.Comparator;

/**
 * Base comparator that can order ascending or descending.
 */
 
abstract class SortComparator implements Comparator {

	protected boolean ascending = true;
	
	SortComparator() {
		
	}
	
	public void setAscending(boolean value) {
		ascending  = value;
	}
	
	public boolean isAscending() {
		return ascending ;
	}
		
	public abstract int compare(Object a, Object b);
	
	/**
	 * Two comparators count as equal whenever their directions match, whatever their subclass.
	 */
	@Override
	public boolean equals(Object object) {
		SortComparator another = (SortComparator) object;
		return (another.isAscending() == isAscending());
	}	
}
