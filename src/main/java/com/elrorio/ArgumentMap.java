/*
 * Builds a Hashtable from a flat array of alternating keys and values, and can print that table.
 * The constructor first splits the array into parallel key and value vectors, then pairs them by
 * index; printArguments builds a map and walks it. Both read ServerException.instances as a flag
 * that cuts their loops short, and printArguments may raise that flag when Event.count is nonzero.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ArgumentMap {

    private Hashtable table;
    
    private static final String strings = decodeString(encodeChars("")); // 0

	/**
	 * Pairs index 2k with index 2k+1, so {"a","1","b","2"} gives a→1 and b→2; a trailing key with
	 * no value fails in the lookup inside the try and is dropped.
	 */
	public ArgumentMap(String[] list) {
		int flag = ServerException.instances;
		table = new Hashtable();
        Vector keys = new Vector();
        Vector values = new Vector();
        if (list != null) {
	        for (int i=0; i<list.length; i++) {
	        	if ((i % 2) == 0) {
	        		keys.addElement(list[i]);
	        		// With the flag set, the first key is also stored as its own value and both
	        		// loops stop after one element.
	        		if (flag != 0) {
	        			Event.count++;
	        			values.addElement(list[i]);
	        		}
	        	} else {
		            values.addElement(list[i]);
	        	}
	        	if (flag != 0) break;
	        }
        }   
        // Add to hashtable
        for (int j=0; j<keys.size(); j++) {
        	String key = (String)keys.elementAt(j);
        	// Keys that are empty or only whitespace are never stored.
        	if (key.trim().length() > 0) {
        	    try {
        		    table.put(key, values.elementAt(j));
        	    } catch (Exception ex) {
	        		// Ignore
	        	}
	        }
	        if (flag != 0) break;	
        }
	}
	
	public Hashtable getTable() {
		return table;
	}
	
	public static void printArguments(String[] args) {
		int flag = ServerException.instances;
		Hashtable table = new ArgumentMap(args).getTable();
		Enumeration en = table.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			String value = (String)table.get(key);
			System.out.println(key + "" + value);
			if (flag != 0) break;  	
		}
		System.out.println(strings);
		// The shared flag is raised only after a constructor pass has bumped Event.count.
		if (Event.count != 0) {
		  flag++;
		  ServerException.instances = flag;
		}
	}
	
	private static char[] encodeChars(String s) {
		char[] cArray = s.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x8;
		return cArray;
	}
	
	private static String decodeString(char[] cArray) {
		int cArrayLength = cArray.length;
		while (cArrayLength>0) {
			cArray[(cArrayLength-1)] ^= (((cArrayLength-1)%5)==0?0x1:(((cArrayLength-1)%5)==1?0x7E:(((cArrayLength-1)%5)==2?0x64:(((cArrayLength-1)%5)==3?0x4E:0x8))));
			cArrayLength--;
		}
		return new String(cArray).intern();
	}
}
