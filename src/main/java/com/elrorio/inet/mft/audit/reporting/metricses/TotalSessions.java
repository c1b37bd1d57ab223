/*
 * Counts records against a key chosen for each report. If StringTools.isValidString accepts the
 * report's username, the key is USER_KEY; otherwise it is GENERAL_KEY. When the record's content
 * type matches that key, ignoring case, one is added to the inherited value. Because the key
 * depends on the report, the same record can be counted under one report and not under another.
 * All three constants are decoded once at class load.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.StringTools;

/**
 * <p>Declarative generic parameter: not applicable
 * <p>Thread-Safe: no
 */
public class TotalSessions extends AbstractMetrics {
    public static final String USER_KEY = decodeKey(toKeyChars(""));
    public static final String GENERAL_KEY = decodeKey(toKeyChars(""));
    
    private static final String NAME = decodeKey(toKeyChars(""));

    
    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord record) {
        String contentType = record.getContentType();
        // The report's username is read on every call, so changing it between updates changes
        // which key later records are matched against.
        String key = StringTools.isValidString(report.getUsername()) ? USER_KEY : GENERAL_KEY;

        if (key.equalsIgnoreCase(contentType)) {
            value++;
        }
    }

    @Override
    public Object clone() {
        TotalSessions sessions = new TotalSessions();
        sessions.value = value;
        return sessions;
    }

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		// A single char c ends as c ^ 43 ^ 'u'.
		if (chars.length == 1)
		  chars[0] ^= 43;

		return chars;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeKey(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
		  // Cases 0 to 3 use 'u', 'Q', 'I' and 20, and index 4 and every fifth index after it take
		  // 43.
		  int command = i % 5;
		  int keyChar;
		
		  switch (command) {
		  case 0:
		    keyChar = 'u';
		    break;
		  case 1:
		    keyChar = 'Q';
		    break;
		  case 2:
		    keyChar = 'I';
		    break;
		  case 3:
		    keyChar = 20;
		    break;
		  default:
		    keyChar = 43;
		    break;
		  }
		
		  chars[i] ^= keyChar;
		}
		return new String(chars).intern();
	}
}
