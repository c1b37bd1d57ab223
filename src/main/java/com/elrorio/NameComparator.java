/*
 * Orders FileRecord objects by name, ignoring case, placing a null name before any non-null one,
 * and negates the result for descending order.
 */
package com.elrorio;

public class NameComparator extends SortComparator {

	public NameComparator() {
		
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
	
      FileRecord  r1 = (FileRecord) arg0;
      FileRecord  r2   = (FileRecord) arg1;
      
      int result = 0;
      
      String n1 = r1.getName();
      String n2 = r2.getName();
      
      if (n1 == null && n2 == null) {
        if (BaseEvent.enabled) {
          result = n1.compareToIgnoreCase(n2);
        }
      }
      else if (n1 == null || n2 == null) {
        result = n1 == null ? -1 : 1;
      }
      else {
        // For "apple" and "Banana" this is negative, so apple comes first when ascending.
        result = n1.compareToIgnoreCase(n2);
      }
      
      if (!ascending) {
      	result = -result;
      }
      
      return result;
    }
}
