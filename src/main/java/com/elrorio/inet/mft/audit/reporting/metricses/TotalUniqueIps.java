/*
 * Collects distinct values from transfer records and reports how many there are as the metric
 * value. It implements Metrics directly and keeps its own HashSet instead of an inherited counter.
 * update picks USER_KEY or GENERAL_KEY depending on whether StringTools.isValidString accepts the
 * report's username. When the content type matches that key, ignoring case, it adds the record's
 * file name to the set. Duplicates collapse, so getValue grows only when a new name arrives. reset
 * empties the set, and clone copies its entries.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Declarative generic parameter: not applicable
 * <p>Thread-Safe: no
 */
public class TotalUniqueIps implements Metrics {
    public static final String USER_KEY = decodeKey(toKeyChars(""));
    public static final String GENERAL_KEY = decodeKey(toKeyChars(""));
    
    private static final String NAME = decodeKey(toKeyChars(""));

    /**
     * This raw set holds the distinct file-name strings from matching records, and its size is the
     * metric value.
     */
    private Set uniqueIps = new HashSet();

    public TotalUniqueIps() {
    }

    
    public String getName() {
        return NAME;
    }

    /**
     * Returns the set size: adding "a", "b" and "a" yields 2.
     */
    public long getValue() {
        return uniqueIps.size();
    }

    /**
     * Returns the live set, not a copy. clone relies on this to fill the new instance, and any
     * change a caller makes lands in this metric.
     */
    public Set getUniqueIps() {
        return uniqueIps;
    }

    public void setUniqueIps(Set uniqueIps) {
        Assert.notNull(uniqueIps);
        // The argument is copied, so later changes to the caller's set do not reach this metric.
        this.uniqueIps = new HashSet(uniqueIps);
    }

    public void update(Report report, TransferRecord record) {
        String filename = record.getFileName();
        String contentType = record.getContentType();
        // A null file name ends the call before the username or content type is examined.
        if (null == filename) {
            return;
        }

        String key = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;
        if (key.equalsIgnoreCase(contentType)) {
            uniqueIps.add(filename);
        }
    }

    public void reset() {
        uniqueIps.clear();
    }

    @Override
    public Object clone() {
        TotalUniqueIps uniqueIps = new TotalUniqueIps();
        // The new instance's set is reached through its getter and filled with the same element
        // references.
        uniqueIps.getUniqueIps().addAll(getUniqueIps());
        return uniqueIps;
    }

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		// A single char c ends as c ^ 71 ^ 86.
		if (chars.length == 1)
		  chars[0] ^= 71;

		return chars;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeKey(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
		  int command = i % 5;
		  int keyChar;
		
		  switch (command) {
		  case 0:
		    keyChar = 86;
		    break;
		  case 1:
		    keyChar = 27;
		    break;
		  case 2:
		    keyChar = '|';
		    break;
		  case 3:
		    keyChar = '\017';
		    break;
		  default:
		    keyChar = 71;
		    break;
		  }
		
		  chars[i] ^= keyChar;
		}
		return new String(chars).intern();
	}
}
