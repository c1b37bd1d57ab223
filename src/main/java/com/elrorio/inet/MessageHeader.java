package com.elrorio.inet;

import com.elrorio.inet.hostkeys.ByteReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>MessageHeader</code> holds a header exchanged by
 * the peers of a connection. It consists of an optional name,
 * followed by a header line made of a prefix, a version,
 * a target code and optional parameters.
 */
public class MessageHeader implements Comparable {


    // the version string
    private final String version;
    // the target code
    private final String target;
    // parameters of the header line, empty if none
    private final String parameters;
    // the text preceding the header line
    private final String name;
    // cached version of the header line
    private String text = null;

    private static final String EMPTY = "";
    private static final String SPACE = " ";    

    private static final String prefix   = decode(toChars(""));
    private static final String ALT_VERSION_A = decode(toChars(""));
    private static final String lineEnd  = decode(toChars(""));
    private static final String ALT_VERSION_B = decode(toChars(""));

    /**
     * Static holder for all detail message strings.
     */
    private final static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };
        

    /**
     * Parse message header from an InputStream until the header line is encountered.
     * @param in - InputStream
     * @return the parsed MessageHeader
     * @exception IOException if the stream ends before the header line
     */
    public static MessageHeader parse( InputStream in ) throws IOException {
        Assert.notNull( in );

        StringBuffer sb = new StringBuffer();
        String line;
        // the lines before the header line make up the name
        while ( ( line = ByteReader.readLine( in ) ) != null && !line.startsWith( prefix ) ) {
            sb.append( line ).append( lineEnd );
        }
        if (line == null) {
            throw new IOException(strings[0]);
        }

        return new MessageHeader( sb.toString(), line );
    }

    /**
     * Constructs MessageHeader from the text representation.
     * @param name - name.
     * @param version - version string.
     * @param target - target code.
     * @param parameters - parameters of the response.
     */
    public MessageHeader( String name, String version, String target, String parameters ) {

        Assert.notNull( name );
        this.name = name;
        Assert.notNull( version );
        Assert.notNull( target );
        Assert.notNull( parameters );
        this.version = version;
        this.target = target;
        this.parameters = parameters;
    }

    /**
     * Constructs MessageHeader with the default version.
     * @param name - name.
     * @param target - target code.
     * @param parameters - parameters of the response.
     */
    public MessageHeader( String name, String target, String parameters ) {
        this( name, ALT_VERSION_A, target, parameters );
    }

    /**
     * Constructs MessageHeader from the text representation - name and response.
     * @param name - name of this instance.
     * @param response - full response string.
     */
    public MessageHeader( String name, String response ) {

        Assert.notNull( name );
        Assert.notNull( response );
        Assert.isTrue( response.startsWith( prefix ) , strings[4] );
        this.name = name;

        int versionEnd = response.indexOf( "" );
        Assert.greater( versionEnd, 0L, strings[3] );
        int targetEnd = response.indexOf( "", versionEnd + 1 );
        Assert.greater( targetEnd, 0L, strings[5] );
        int parametersStart = response.indexOf( SPACE, targetEnd + 1 );
        this.version = response.substring( versionEnd + 1, targetEnd);
        this.target = response.substring( targetEnd + 1, parametersStart > -1 ? parametersStart : response.length() );
        this.parameters = parametersStart > -1 ? response.substring( parametersStart + 1 ) : EMPTY;
        this.text = response;
    }
    
    /**
     * Gets the name value.
     * @return name - the item's name.
     */
    public String getName() {
    
        return name;
    }
    

    /**
     * Gets the version value.
     * @return version - version text of the header.
     */
    public String getVersion() {
    
        return version;
    }


    public String getTarget() {

        return target;
    }

    
    /**
     * Gets Parameters of a response, returns "" if no parameters were given.
     * @return parameters - the parameters string.
     */
    public String getParameters() {
    
        return parameters;
    }

    
    /**
     * Get the string representation of this header.
     * @return text - returns the string representation of the message
     *
     */
    public String toString() {

        if( text == null ) {
            StringBuffer sb = new StringBuffer();

            sb.append( prefix );

            sb.append( version );
            sb.append( "" );
            
            sb.append( target );

            if( parameters.length() > 0 ) {
                sb.append( SPACE );
                sb.append( parameters );                
            }

            text = sb.toString();
        }
        
        return text;
    }


    /**
     * Checks whether the version of this header is
     * compatible with the version of the given one.
     */
    public boolean isCompatibleWith( MessageHeader server ) {

        if ( version.equals( server.version ) ) {
            return true;
        }
        if ( version.equals( ALT_VERSION_A ) && server.version.equals( ALT_VERSION_B ) ) {
            return true;
        }
        if ( version.equals( ALT_VERSION_B ) && server.version.equals( ALT_VERSION_A ) ) {
            return true;
        }
        return false;
    }

    /**
     * Compares the version of this header, read as a number,
     * to the version of another header.
     * @param compare - the header to compare to.
     *
     */
    public int compareTo( Object compare ) {

        int result = 0;

        MessageHeader other = (MessageHeader)compare;
        Double compile = new Double( version );
        Double runtime = new Double( other.version );
        result = compile.compareTo( runtime );

        return( result );
    }


    public int hashCode() {
        return( version.hashCode() );
    }

    public void write(OutputStream out) throws IOException {

        Assert.notNull( out );

        if( name.length() > 0 ) {
            out.write((name + lineEnd).getBytes(strings[1]));
        }
        out.write((this.toString() + lineEnd).getBytes(strings[2]));        
    }

    private static char[] toChars(String value)
    {
        char chars[] = value.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x22);

        return chars;
    }

    private static String decode(char chars[])
    {
        for(int index = 0; index < (chars == null ? 0 : chars.length); index++)
            switch(index % 5)
            {
            case 3: // '\003'
                chars[index] = (char)(chars[index] ^ 0x4d);
                break;

            case 1: // '\001'
                chars[index] = (char)(chars[index] ^ 4);
                break;

            case 0: // '\0'
                chars[index] = (char)(chars[index] ^ 0x25);
                break;

            case 2: // '\002'
                chars[index] = (char)(chars[index] ^ 0x19);
                break;

            default:
                chars[index] = (char)(chars[index] ^ 0x22);
                break;
            }

        return (new String(chars)).intern();
    }
}
