/*
 * Orders FileRecord objects numerically by their long timestamp, and negates the result for
 * descending order.
 */
package com.elrorio;

/**
 * This comparator orders a vector containing
 * elements of type FileRecord.
 */
 
public class TimestampComparator extends SortComparator {

	public TimestampComparator() {
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
	
	  FileRecord  r1 = (FileRecord) arg0;
      FileRecord  r2   = (FileRecord) arg1;
      
      int result = 0;
      
      Long l1 = new Long(r1.getTimestamp());
   	  Long l2 = new Long(r2.getTimestamp());
   	  
   	  if (l1 == null && l2 == null) {
   	  	if (BaseEvent.enabled) {
   	  	  result = l1.compareTo(l2);
   	  	}
   	  }
   	  else {
   	  	// Timestamps 100 and 200 give -1, which becomes 1 when ascending is false.
   	  	result = l1.compareTo(l2);
   	  }
   	  
   	  if (!ascending) {
   	  	result = -result;
   	  }
   	  
      return result;
    }
}
