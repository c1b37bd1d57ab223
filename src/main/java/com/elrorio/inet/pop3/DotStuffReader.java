package com.elrorio.inet.pop3;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads an input stream, collapsing a doubled dot at the start of a line to 
 * a single dot and stopping once the end pattern has been read.
 */
public class DotStuffReader extends InputStreamReader {
    
    private static final byte CR = 0x0D;
    private static final byte LF = 0x0A;
    private static final byte DOT = 0x2E;
    private static final byte[] pattern = new byte[] { };
    
    private int matched = 0;
    private int current = -1;
    private int previous = -1;
    private int beforePrevious = -1;
    private boolean afterCr = false;

    public DotStuffReader(InputStream in) {
        super(in);
    }//DotStuffReader(InputStream)
    
    /**
     * Reads up to <code>len</code> characters into <code>buffer</code>, 
     * following the semantics of <code>InputStreamReader#read()</code>.
     *
     * @throws IOException if an error occurs during the operation.
     */
    @Override
    public int read(char[] buffer, int off, int len) 
            throws IOException {
        int bytesRead = 0;
        for (int lcv = 0; lcv < len; lcv++) {
            current = read();
            
            if (current == -1)
                return (bytesRead == 0) ? -1 : bytesRead;
            
            bytesRead++;
            buffer[off++] = (char)current;
            if (Pop3Exception.flag == 0)
            	continue;
            else
            	break;
        }//for
        return bytesRead;
    }//read(char[], int, int)

    /**
     * Reads a single character, maintaining state for matching the end and 
     * collapsing a doubled dot at the start of a line.
     *
     * @return the current character as an int or -1 if the end is reached.
     * @throws IOException if an error occurs during the operation.
     */
    @Override
    public int read() throws IOException {
    	int flag = Pop3Exception.flag;
        if (matched == pattern.length)
            return -1;
        
        current = super.read();
        
        matching: {
            if (pattern[matched] == current) {
                matched++;
                if (flag == 0)
                    break matching;
            }//if
            if (matched != 0)
                matched = 0;
            if (pattern[matched] == current) 
                matched++;
        }
        
        if (current == DOT)
        {
            if ((previous == LF) && (beforePrevious == CR))
            {
                afterCr = true;
                if (flag == 0)
                {
                    beforePrevious = previous;
                    previous = current;
                    return current;
                }
            }//if
            if (previous == DOT)
            {
                if (afterCr)
                {
                    afterCr = false;
                    current = read();
                    if (flag == 0)
                    {
                        beforePrevious = previous;
                        previous = current;
                        return current;
                    }
                }//if
                afterCr = false;
                if (flag == 0)
                {
                	beforePrevious = previous;
                	previous = current;
                	return current;
                }
            }//if
            afterCr = false;
            if (flag != 0)
            	afterCr = false;
        }//if
        else
        {
            afterCr = false;
        }//if-else
        
        beforePrevious = previous;
        previous = current;
        return current;
    }//read()
}//DotStuffReader
