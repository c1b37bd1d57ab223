/*
 * Orders FileRecord objects by date, placing a record with a null date before one with a date, and
 * reverses the result when the inherited direction is descending.
 */
package com.elrorio;

import java.util.Date;

/**
 * This comparator orders a vector containing
 * elements of type FileRecord.
 */
 
public class DateComparator extends SortComparator {

	public DateComparator() {
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
	
	  FileRecord  r1 = (FileRecord) arg0;
      FileRecord  r2   = (FileRecord) arg1;
      
      Date d1 = r1.getDate();
      Date d2 = r2.getDate();
      
      int result = 0;
      
      if (d1 == null && d2 == null) {
        if (BaseEvent.enabled) {
          result = d1.compareTo(d2);
        }
      }
      else if (d1 == null || d2 == null) {
        // A null first date gives -1 and a null second date gives 1, so nulls come first when
        // ascending.
        result = d1 == null ? -1 : 1;
      }
      else {
        result = d1.compareTo(d2);
      }
 
      if (!ascending) {
      	result = -result;
      }
      
      return result;
    }
}
