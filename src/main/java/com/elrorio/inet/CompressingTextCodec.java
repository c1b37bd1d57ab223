/*
 * Converts between line-oriented text and a byte stream that uses record markers. copy reads lines
 * from the source and writes each line encoded in the codec's charset. It puts bytes 255,1 between
 * lines and ends with 255,3, deflating the output when compressed is set. transfer does the
 * reverse: it inflates the input when compressed is set and turns record markers into the platform
 * line separator. Both report progress to the TransferListener and catch every failure, handing it
 * to transferCompleted instead of throwing.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.Transfer;
import com.elrorio.inet.protocol.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class CompressingTextCodec implements Transfer {
    /**
     * Applies to the output side in copy and to the input side in transfer.
     */
    private final boolean compressed;
    private final int bufferSize;
    private final String charset;

    private static final String[] strings;

    static final String defaultCharset;
    /**
     * Buffer size in bytes for both the buffered input and output wrappers.
     */
    private static final int defaultBufferSize = 8092;
    /**
     * Read once at class load from the property named by strings[0], so later changes to that
     * property are not seen by transfer.
     */
    private static final String lineSeparator;

    public CompressingTextCodec() {
        this(defaultCharset, defaultBufferSize, false);
    }

    public CompressingTextCodec(boolean compressed) {
        this(defaultCharset, defaultBufferSize, compressed);
    }

    public CompressingTextCodec(String s, int bufferSize, boolean compressed) {
        // The charset string and a positive buffer size are both checked through Assert before any
        // field is set.
        Assert.isValidString(s);

        this.charset = s;

        Assert.greater(bufferSize, 0L, strings[1]);

        this.bufferSize = bufferSize;
        this.compressed = compressed;
    }

    public boolean isSeekable() {
        return false;
    }

    public void copy(InputStream from, OutputStream to, TransferListener transferListener) {
        Throwable e = null;
        long total = 0;

        try {
            // InputStreamReader decodes with the platform default charset, while line bytes are
            // encoded with the codec's charset.
            InputStreamReader input = new InputStreamReader(wrapInput(from, false));
            OutputStream output = wrapOutput(to, compressed);
            StringBuffer line = new StringBuffer();
            // copy reads this property on every call, while transfer uses the cached
            // lineSeparator.
            String separator = System.getProperty(strings[0]);
            boolean first = true;

            while ( IOTools.readSequence(input, line, separator, false) != -1 ) {
                // The marker goes before every line except the first, so N lines produce N-1
                // separators.
                if ( !first ) {
                    // end-of-record marker between lines
                    output.write(255);
                    output.write(1);

                }

                output.write(line.toString().getBytes(charset));
                // Progress counts the line's chars plus 2. For example, lines "ab" and "cde"
                // report 4, then 5, then 2 for the terminator, for a total of 11.
                transferListener.dataTransferred(this, line.length() + 2, total += line.length() + 2);

                if (first) first = false;
                line.setLength(0);
            }

            // end-of-record and end-of-file marker
            output.write(255);
            output.write(3);

            transferListener.dataTransferred(this, 2L, total += 2);

            // Must come last, because a DeflaterOutputStream only emits its remaining compressed
            // data and trailer on finish.
            finishStream(output);
        } catch (Throwable x) {
            e = x;
        } finally {
            // copy closes only the source and leaves the destination open after flushing; transfer
            // does the opposite.
            IOTools.close(from);

            transferListener.transferCompleted(this, total, e);
        }
    }

    public void transfer(InputStream from, OutputStream to, TransferListener transferListener) {
        Throwable e = null;
        long total = 0;

        try {
            InputStream input = wrapInput(from, compressed);
            OutputStream output = wrapOutput(to, false);
            int read;
            int count = 0;

            // count restarts at 1 for each byte. When 255 is followed by a byte that RecordMarker
            // does not classify as end of record, the 255 is dropped and only that second byte is
            // written.
            while ( (read = input.read()) != -1 ) {
                count = 1;

                if ( read == 255 ) {
                    read = input.read();
                    ++count;

                    // A trailing 255 at end of stream ends the loop without writing it.
                    if ( read == -1 ) break;

                    if ( RecordMarker.isEndOfRecord(read)) {
                        output.write(lineSeparator.getBytes(charset));
                        count += lineSeparator.length();

                        if (RecordMarker.isEndOfFile(read)) break;
                        // continue skips the listener call, and the next byte resets count, so a
                        // separator's count is reported only when the loop breaks on end of file.
                        continue;
                    }
                }

                output.write(read);
                transferListener.dataTransferred(this, count, total += count);
            }

            // Adds whatever count holds from the last iteration.
            transferListener.dataTransferred(this, count, total += count);

            output.flush();
        } catch (Throwable x) {
            e = x;
        } finally {
            IOTools.close(to);

            transferListener.transferCompleted(this, total, e);
        }
    }

    private InputStream wrapInput( InputStream inputStream, boolean compressed) {
        // The buffer sits under the inflater, and in wrapOutput under the deflater, so compressed
        // data is what gets buffered.
        InputStream input = new BufferedInputStream(inputStream, bufferSize);

        return ( compressed ? new InflaterInputStream(input) : input);
    }

    private OutputStream wrapOutput( OutputStream o, boolean compressed) {
        OutputStream output = new BufferedOutputStream(o, bufferSize);

        return ( compressed ? new DeflaterOutputStream(output) : output);
    }

    /**
     * finish completes the deflate data without closing the underlying stream.
     */
    private void finishStream( OutputStream outputStream) throws IOException {
        if (outputStream instanceof DeflaterOutputStream) {
            DeflaterOutputStream deflaterOutputStream = (DeflaterOutputStream) outputStream;

            deflaterOutputStream.finish();
        }

        outputStream.flush();
    }

    static {
        // Order matters: strings must be assigned before lineSeparator reads strings[0].
        String[] encrypted = new String[2];
        defaultCharset = decrypt(xorChars(""));
        encrypted[0] = decrypt(xorChars(""));
        encrypted[1] = decrypt(xorChars(""));

        strings = encrypted;
        lineSeparator = System.getProperty(strings[0]);
    }
    
    /**
     * XORs each char in place with a key cycling through five values and interns the result.
     */
    private static String decrypt( char[] chars) {
       int cnt = 0;
       
       for ( int i = 0; chars.length > i; i++ ) {
          switch (cnt) {
          case 0:
             chars[i] ^= 104;
             cnt++;
             break;
          
          case 1:
             chars[i] ^= 17;
             cnt++;
             break;
          
          case 2:
             chars[i] ^= 14;
             cnt++;
             break;
          
          case 3:
             chars[i] ^= 15;
             cnt++;
             break;
          
          default:
             chars[i] ^= 38;
             cnt = 0;
          }
       }
       return new String(chars).intern();
    }
    
    /**
     * Only a one-char input is changed here, XORed with the same value as the fifth key step.
     */
    private static char[] xorChars( String str) {
       char[] chars = str.toCharArray();
       if ( chars.length == 1 ) {
          chars[0] ^= 38;
       }
       return chars;
    }
}
