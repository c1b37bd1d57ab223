/*
 * Sums the bytes received over transfer records whose content type equals KEY, ignoring case, into
 * the inherited value. A byte count of -1 is skipped, so it never lowers the total, and a null
 * content type never matches. KEY and NAME are derived at class load through toKeyChars and then
 * decodeKey. clone copies the running sum.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;

/**
 * <p>Declarative generic parameter: not applicable
 * <p>Thread-Safe: no
 */
public class TotalExternalBytesDownloaded extends AbstractMetrics {
    public static final String KEY = decodeKey(toKeyChars(""));
    private static final String NAME = decodeKey(toKeyChars(""));

    
    public String getName() {
        return NAME;
    }

    public void update(Report report, TransferRecord record) {
        String contentType = record.getContentType();
        long bytesReceived = record.getBytesReceived();
        // Both tests must hold: a matching record with 2048 bytes adds 2048, while one with -1
        // adds nothing.
        if (KEY.equalsIgnoreCase(contentType) && -1L != bytesReceived) {
            value += bytesReceived;
        }
    }

    @Override
    public Object clone() {
        TotalExternalBytesDownloaded downloaded = new TotalExternalBytesDownloaded();
        downloaded.value = value;
        return downloaded;
    }

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		// A one-char array gets an extra XOR with 34 here, and decodeKey applies its index 0 key
		// of 121 after it.
		if (chars.length == 1)
		  chars[0] ^= 34;
		
		return chars;
	}
	
	// XOR-decodes an obfuscated string constant
	private static String decodeKey(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
		  // Keys repeat every five positions, so index 5 takes case 0 and key 121 again.
		  int command = i % 5;
		  int keyChar;
		  
		  switch (command) {
		  case 0:
		    keyChar = 121;
		    break;
		  case 1:
		    keyChar = 45;
		    break;
		  case 2:
		    keyChar = '(';
		    break;
		  case 3:
		    keyChar = 84;
		    break;
		  default:
		    keyChar = 34;
		    break;
		  }
		  
		  chars[i] ^= keyChar;
		}
		return new String(chars).intern();
	}
}
