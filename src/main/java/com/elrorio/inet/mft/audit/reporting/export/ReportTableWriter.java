/*
 * Builds a text table from a ReportContent by joining fixed text fragments around the caption,
 * column names and cell values. render writes an opening fragment and an optional title, then the
 * output of renderCaption, renderColumns and renderRows in that order, and finally a closing
 * fragment. The fragment array is static and filled once when the class loads, so all instances
 * share it and differ only in title and caption. renderColumns and renderRows read a shared static
 * flag on AbstractReportGenerator, and a nonzero value cuts their loops short.
 */
package com.elrorio.inet.mft.audit.reporting.export;

public class ReportTableWriter
{

    /**
     * Optional; when null, render writes no title segment at all.
     */
    private String title;
    /**
     * Optional text added to rows with even indexes; when null, no row gets it. The caption
     * section at the top comes from the content instead.
     */
    private String caption;
    /**
     * Twelve fragments, indexes 0 to 11: render uses 2 and 0 as the outer pair, renderCaption 7
     * and 8, renderColumns 4, 3, 6 and 5, and renderRows 9, 10, 11 and 5.
     */
    private static final String[] FRAGMENTS;

    public ReportTableWriter()
    {
        this( null, null );
    }

    public ReportTableWriter( String title )
    {
        this( title, null );
    }

    public ReportTableWriter( String title, String caption )
    {
        this.title = title;
        this.caption = caption;
    }

    /**
     * The content must be non-null, because each helper calls methods on it; the pieces are
     * appended in the order they appear in the output.
     */
    public String render( ReportContent content )
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( FRAGMENTS[2] );
        if( title != null )
        {
            buffer.append( FRAGMENTS[1] ).append( title ).append( "" );
        }
        buffer.append( "" );
        // The caption section takes its text from content.getCaption(), not from this writer's
        // caption field.
        buffer.append( renderCaption( content ) );
        buffer.append( renderColumns( content ) );
        buffer.append( renderRows( content ) );
        buffer.append( FRAGMENTS[0] );

        return buffer.toString();
    }

    private String renderCaption( ReportContent content )
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( FRAGMENTS[7] );
        buffer.append( content.getCaption() );
        buffer.append( FRAGMENTS[8] );
        return buffer.toString();
    }

    private String renderColumns( ReportContent content )
    {
        // Read once, so one value governs the whole loop; when it is nonzero, only the first
        // column name is written.
        int breakOnFirst = AbstractReportGenerator.controlFlag;
        StringBuffer buffer = new StringBuffer();
        buffer.append( FRAGMENTS[4] );
        // The column count is read once at the start; zero columns leaves just fragments 4 and 5.
        for( int i = 0, columnCount = content.getColumnCount(); i < columnCount; i++ )
        {
            buffer.append( FRAGMENTS[3] );
            buffer.append( content.getColumnName( i ) );
            buffer.append( FRAGMENTS[6] );
            if( breakOnFirst != 0 )
            {
                break;
            }
        }
        buffer.append( FRAGMENTS[5] );
        return buffer.toString();
    }

    private String renderRows( ReportContent content )
    {
        // Same shared flag, read once; when nonzero, only the first cell of the first row is
        // written.
        int breakOnFirst = AbstractReportGenerator.controlFlag;
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for( int rowCount = content.getRowCount(); i < rowCount; i++ )
        {
            buffer.append( FRAGMENTS[9] );
            // Rows 0, 2, 4 and so on get the caption; with three rows, rows 0 and 2 get it and row
            // 1 does not.
            if( isEvenIndex( i ) && caption != null )
            {
                buffer.append( FRAGMENTS[1] ).append( caption ).append( "" );
            }
            buffer.append( "" );
            // Each cell comes from getValueAt(row, column) and sits between fragments 10 and 11.
            for( int j = 0, columnCount = content.getColumnCount(); j < columnCount; j++ )
            {
                buffer.append( FRAGMENTS[10] );
                buffer.append( content.getValueAt( i, j ) );
                buffer.append( FRAGMENTS[11] );
                if( breakOnFirst != 0 )
                {
                    break;
                }
            }

            // Each row closes with fragment 5, the same fragment that closes the header row.
            buffer.append( FRAGMENTS[5] );
            if( breakOnFirst != 0 )
            {
                break;
            }
        }

        return buffer.toString();
    }

    private boolean isEvenIndex( int i )
    {
        return i % 2 == 0;
    }

    /**
     * Returns the characters unchanged unless the string has exactly one character, which is XORed
     * with a fixed mask before unscrambleToString sees it.
     */
    private static char[] toScrambledChars( String s )
    {
        char ac[] = s.toCharArray();
        if( ac.length == 1 )
        {
            ac[0] = (char)(ac[0] ^ 0x19);
        }
        return ac;
    }

    // Decodes a string constant stored in scrambled form.
    private static String unscrambleToString( char ac[] )
    {
        // Rewrites the array in place: each character is XORed with one of five keys picked by its
        // index modulo 5, so indexes 0, 5 and 10 share a key. The result is interned, so equal
        // constants share one String.
        int i = ac.length;
        char ac1[] = ac;
        for( int l = 0; i > l; l++ )
        {
            char c = ac1[l];
            int j;
            switch( l % 5 )
            {
                case 0:
                    j = 27;
                    break;

                case 1:
                    j = 14;
                    break;

                case 2:
                    j = 127;
                    break;

                case 3:
                    j = 56;
                    break;

                default:
                    j = 25;
                    break;
            }
            ac1[l] = (char)(c ^ j);
        }

        return (new String( ac1 )).intern();
    }

    static 
    {
        // Runs once when the class loads; all twelve entries go through the same two steps.
        FRAGMENTS = (new String[] {
            unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) ), 
            unscrambleToString( toScrambledChars( "" ) ), unscrambleToString( toScrambledChars( "" ) )
        });
    }
}
