/*
 * Decodes a body sent with HTTP chunked transfer coding from the wrapped stream. Each read first
 * parses a hexadecimal chunk-size line once the current chunk is used up, then returns no more
 * than the bytes left in that chunk. A chunk size of zero marks the last chunk. The trailer lines
 * that follow it are parsed into two parallel lists, and only from then on do the trailer lookups
 * and the summed content length report data instead of null or -1.
 */
package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream {

    private static final char xorChars[] = {
        '\'', 'R', '\013', 's', 'O'
    };

    private static final String lineEnding;
    private static final String errorMessage = decodeXorString(toXorChars(""));
    private DataInputStream dataIn;
    private byte[] oneByte = new byte[1];
    /**
     * Bytes of the current chunk not yet returned; zero makes the next read parse a new chunk
     * header first.
     */
    private int chunkRemaining = 0;
    private int contentLength;
    /**
     * Trailer names and values are kept at matching indexes; they stay null until the zero-size
     * chunk is parsed, which is what hasTrailers tests.
     */
    private Vector trailerNames = null;
    private Vector trailerValues = null;

    public ChunkedInputStream(InputStream inputstream) {
        super(new DataInputStream(inputstream));
        dataIn = (DataInputStream) in;
        contentLength = 0;
    }

    public int read()
        throws IOException {
        if(read(oneByte, 0, 1) == -1) {
            return -1;
        } else {
            // Masking to 0..255 keeps a data byte of 0xFF from coming back as -1, which callers
            // would take for end of stream.
            return oneByte[0] & 0xff;
        }
    }

    public int read(byte abyte0[], int i, int j)
        throws IOException {
        if(chunkRemaining == 0) {
            readChunkHeader();
            if(chunkRemaining == 0) {
                return -1;
            }
        }
        // Capping the request keeps the next chunk's header from being read as data: with 10 bytes
        // left and j of 4096, at most 10 bytes are read.
        int k = Math.min(chunkRemaining, j);
        int l = dataIn.read(abyte0, i, k);
        if(l != -1) {
            chunkRemaining -= l;
        }
        return l;
    }

    private void readChunkHeader()
        throws IOException {
        boolean flag = HttpException.flowFlag;
        String s = readLine();
        // Skips blank lines, such as the line end that follows each chunk's data, before reaching
        // the size line.
        while(s.length() == 0) {
            s = readLine();
            if(flag) {
                break;
            }
        }

        String s1 = s.trim();
        try {
            // The size is hexadecimal, so a line of 1a gives 26; trimmed text that is not hex
            // digits becomes an IOException.
            chunkRemaining = Integer.parseInt(s1, 16);
        }
        catch(NumberFormatException ex) {
            throw new IOException(errorMessage);
        }
        contentLength += chunkRemaining;
        if(chunkRemaining == 0) {
            readTrailers();
        }
    }

    private void readTrailers()
        throws IOException {
        boolean flag = HttpException.flowFlag;
        trailerNames = new Vector();
        trailerValues = new Vector();
        do {
            String s = readLine();
            if(s.length() == 0) {
                return;
            }
            // 58 is the code of ':'; lines without one are dropped, and names are lowercased so
            // getTrailer can match them regardless of case.
            int i = s.indexOf(58);
            if(i != -1) {
                String s1 = s.substring(0, i).toLowerCase().trim();
                String s2 = s.substring(i + 1).trim();
                trailerNames.addElement(s1.toLowerCase());
                trailerValues.addElement(s2);
            }
        } while(!flag);
    }

    public String getTrailer(String s) {
        if(!hasTrailers()) {
            return null;
        }
        int i = trailerNames.indexOf(s.toLowerCase());
        if(i == -1) {
            return null;
        } else {
            return (String) trailerValues.elementAt(i);
        }
    }

    public Enumeration getTrailerNames() {
        if(!hasTrailers()) {
            return null;
        } else {
            return trailerNames.elements();
        }
    }

    public int getContentLength() {
        if(!hasTrailers()) {
            return -1;
        } else {
            return contentLength;
        }
    }

    public boolean hasTrailers() {
        return trailerNames != null;
    }

    private String readLine()
        throws IOException {
        // Matches the line ending one character at a time, with i counting how many of its
        // characters have matched so far; on a mismatch the matched part is put back into the
        // text. End of stream returns whatever was gathered.
        boolean flag = HttpException.flowFlag;
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0;
        do {
            if(i == lineEnding.length()) {
                break;
            }
            int j = dataIn.read();
            if(j == -1) {
                break;
            }
            char c = (char) j;
            if(c == lineEnding.charAt(i)) {
                i++;
                if(!flag) {
                    continue;
                }
            }
            if(i > 0) {
                stringbuffer.append(lineEnding.substring(0, i));
                i = 0;
            }
            stringbuffer.append(c);
            if(flag) {
                break;
            }
        } while(true);
        return stringbuffer.toString();
    }

    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 0x4f;
        }
        return ac;
    }

    private static String decodeXorString(char ac[]) {
        for(int i = 0; i < ac.length; i++) {
            ac[i] ^= xorChars[i % xorChars.length];
        }

        return (new String(ac)).intern();
    }

    static {
        lineEnding = new String(decodeXorString(toXorChars("")));
    }

}
