/*
 * Counts records whose content type matches KEY, ignoring case, and adds one per record to the
 * inherited value. The key and the display name are resolved once when the class loads. clone
 * copies the count, so the copy then advances on its own.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

/**
 * <p>Declarative generic parameter: not applicable
 * <p>Thread-Safe: no
 */
public class TotalExternalDownloads extends AbstractMetrics {
    public static final String KEY = decodeKey(toKeyChars(""));
    private static final String NAME = decodeKey(toKeyChars(""));

    
    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord record) {
        String contentType = record.getContentType();
        // Matching is on the content type alone, so byte counts do not affect this counter, and a
        // null type is not counted.
        if (KEY.equalsIgnoreCase(contentType)) {
            value++;
        }
    }

    @Override
    public Object clone() {
        TotalExternalDownloads downloads = new TotalExternalDownloads();
        downloads.value = value;
        return downloads;
    }

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		// A one-char array is XORed with 115 here and with 'w' in decodeKey, so both keys apply to
		// it.
		if (chars.length == 1)
		  chars[0] ^= 115;

		return chars;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeKey(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
		  // Position 4 takes the default key 115, the same value toKeyChars applies to a one-char
		  // array.
		  int command = i % 5;
		  int keyChar;
		
		  switch (command) {
		  case 0:
		    keyChar = 'w';
		    break;
		  case 1:
		    keyChar = '\\';
		    break;
		  case 2:
		    keyChar = 97;
		    break;
		  case 3:
		    keyChar = 95;
		    break;
		  default:
		    keyChar = 115;
		    break;
		  }
		
		  chars[i] ^= keyChar;
		}
		return new String(chars).intern();
	}
}
