/*
 * Rewrites a text file's line delimiters from one string to another and then notifies registered
 * FileEventListeners. Each of the twelve named methods picks a from/to pair among the crlf, lf and
 * cr constants and calls convertLineEndings; the one-argument forms convert in place.
 * convertLineEndings reads lines through LineReader and writes them with the new delimiter, going
 * through a temporary file when source and target are the same. At the end it fires a
 * FileConvertedEvent through notifyListeners.
 */
package com.elrorio;

import com.elrorio.util.LineReader;
import com.elrorio.util.event.Event;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public class LineEndingConverter
{
    //-----------------------------------------------------------
    // Constants
    //-----------------------------------------------------------
    private static final String crlf = decodeString( toXorChars( "" ) );
    private static final String lf   = "\n";
    private static final String cr   = "\r";

    //-----------------------------------------------------------
    // Variables
    //-----------------------------------------------------------
    private String name;

    /** list of listeners */
    private Vector                listeners                = new Vector();

    //-----------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------
    public LineEndingConverter()
    {
    }

    /**
     * The name is only stored and returned by getName. Conversion never reads it.
     */
    public LineEndingConverter(String name)
    {
        this.name = name;
    }

    //-----------------------------------------------------------
    // Accessors
    //-----------------------------------------------------------
    public synchronized void addListener(FileEventListener listener)
    {
        // Locks this, the same lock notifyListeners holds while cloning the list. A listener added
        // during a notification is therefore only called from the next conversion on.
        listeners.addElement(listener);
    }

    public synchronized void removeListener(FileEventListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * Two-file form: it reads source and writes target. When the two paths differ, source is left
     * untouched.
     */
    public void crlfToLf(File source, File target) throws IOException
    {
        convertLineEndings(source, crlf, target, lf);
    }

    /**
     * In-place form: passing the same File as target makes convertLineEndings go through a
     * temporary file.
     */
    public void crlfToLf(File source) throws IOException
    {
        convertLineEndings(source, crlf, source, lf);
    }

    public void crlfToCr(File source, File target) throws IOException
    {
        convertLineEndings(source, crlf, target, cr);
    }

    public void crlfToCr(File source) throws IOException
    {
        convertLineEndings(source, crlf, source, cr);
    }

    public void lfToCrlf(File source, File target) throws IOException
    {
        convertLineEndings(source, lf, target, crlf);
    }

    public void lfToCrlf(File source) throws IOException
    {
        convertLineEndings(source, lf, source, crlf);
    }

    public void lfToCr(File source, File target) throws IOException
    {
        convertLineEndings(source, lf, target, cr);
    }

    public void lfToCr(File source) throws IOException
    {
        convertLineEndings(source, lf, source, cr);
    }

    public void crToCrlf(File source, File target) throws IOException
    {
        convertLineEndings(source, cr, target, crlf);
    }

    public void crToCrlf(File source) throws IOException
    {
        convertLineEndings(source, cr, source, crlf);
    }

    public void crToLf(File source, File target) throws IOException
    {
        convertLineEndings(source, cr, target, lf);
    }

    public void crToLf(File source) throws IOException
    {
        convertLineEndings(source, cr, source, lf);
    }

    /**
     * LineReader is given from as its delimiter. Each line it returns is written out, and to is
     * appended only when hasDelimiter reports one, so a last line without a delimiter still has
     * none. For example, if the reader yields "a" with a delimiter and then "b" without, the
     * output is "a", then to, then "b". An IOException at any step ends the method before
     * listeners are told.
     */
    public void convertLineEndings(File source, String from, File target, String to)
        throws IOException
    {
        int flag = FileWatcherConfig.guard;
        BufferedWriter out;
        File output;
        boolean			tempFile = false;
        
        // handle source & target the same
        if (source.equals(target))
        {
            // Opening a FileOutputStream on the file being read would truncate it. The output
            // therefore goes to a temp file that is copied back afterwards.
            tempFile = true;
            // The prefix is the current time in milliseconds, which easily meets createTempFile's
            // three-char minimum. The suffix is strings[0].
            output = File.createTempFile(Long.toString(System.currentTimeMillis()), strings[0]);
        } else
        {
            output = target;
        }
        
        FileInputStream  in  = new FileInputStream(source);
        FileOutputStream os = new FileOutputStream(output);
        // OutputStreamWriter encodes with the platform default charset.
        out = new BufferedWriter(new OutputStreamWriter(os));

        String line = null;
        LineReader reader = new LineReader(in, from.toCharArray());
        while((line = reader.readLine()) != null)
        {
            out.write(line);
            if (!reader.hasDelimiter())
            {
                continue;
            }
            out.write(to);
            if (flag != 0)
            {
                Event.counter++;
                break;
            }
        }

        // Flushed and closed before the copy, so the temp file is complete when it is read back.
        out.flush();
        out.close();
        in.close();
        os.close();

        
        if (tempFile)
        {
            // Copies the converted temp file onto target.
            new FileWatcherConfig().copy(output, target);
        }
        
        // Listeners get output. In the same-file case that is the temp file, not target.
        notifyListeners(source, output);
    }

    /**
     * Builds one event and calls each listener from a snapshot of the list, cloned under the lock.
     * Listeners can therefore add or remove themselves inside fileChanged without shifting the
     * loop's indexes.
     */
    protected void notifyListeners(File source, File target)
    {
        int flag = FileWatcherConfig.guard;
        Vector clones = new Vector();
        FileConvertedEvent event = new FileConvertedEvent(this, source, target);
        
        synchronized (this)
        {
            clones = (Vector) listeners.clone();
        }
        
        for (int i = 0; i < clones.size(); i++)
        {
            ((FileEventListener) clones.elementAt(i)).fileChanged(event);
            if ( flag != 0 )
            {
            	break;
            }
        }
    }

    //-----------------------------------------------------------
    // Mutators
    //-----------------------------------------------------------
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Demo entry point. source and target are built from the same string, so File.equals holds and
     * crlfToLf takes the temp-file path.
     */
    public static void main(String[] args)
    {
        try
        {
            File source = new File( strings[1] );
            File target = new File( strings[1] );

            LineEndingConverter converter = new LineEndingConverter();
            converter.crlfToLf( source, target );

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    /**
     * A one-char literal is first XORed with 92.
     */
    private static char[] toXorChars(String string)
    {		
    	char xorChars[] = string.toCharArray();
    	if ( xorChars.length == 1 ) {
    		xorChars[0] ^= 92;
        }
    	return xorChars;
    }
    
    /**
     * The mask is picked by index modulo 5. Indexes 0 and 1 of each group of five share 0x4e,
     * indexes 2 and 3 share 0x08, and index 4 uses 0x5c. The result is interned.
     */
    private static String decodeString(char xorChars[] ){        
        for ( int i = 0, count = xorChars.length; i < count; i++ )
        {
            xorChars[i] ^= ( ( i % 5 ) == 0 ? 0x4e : ( ( i % 5 ) == 1 ? 0x4e : ( ( i % 5 ) == 2 ? 0x08 :
                             ( ( i % 5 ) == 3 ? 0x08 : 0x5c ) ) ) );
        }       
        return new String( xorChars ).intern();
    }
   /**
    * strings[0] is the temp-file suffix and strings[1] the demo file path.
    */
   private static final String[] strings = {
		decodeString( toXorChars( "" )),
		decodeString( toXorChars( "" )),
   };
}
