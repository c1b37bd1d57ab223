/*
 * Checked parser exception with two modes. The (tokens, stateRows, symbols) constructor switches
 * on table mode, and getMessage then builds a report. The report lists the tokens read from
 * tokens.next onward, their line and column, and one line of symbol names for each row of
 * stateRows. The other constructors keep table mode off and return the plain message. escape turns
 * non-printable chars in token text into readable forms, and every message piece comes from the
 * private strings table.
 */
package com.elrorio.parse;

public class SyntaxException extends java.lang.Exception
{
  /**
   * Head of the token chain. The report starts from tokens.next, so this head itself is never
   * shown.
   */
  public TokenLink tokens;

  public  int[][] stateRows;
  public  String[] symbols;
  protected boolean tableMode;

  /**
   * Read once for each instance. When the system property named by strings[0] is absent, "\n" is
   * used.
   */
  protected String newline =
    System.getProperty( strings[ 0 ], "\n" );


  public SyntaxException( TokenLink tokens,
    int[][] stateRows, String[] symbols )
  {
    super( "" );

    this.tableMode = true;
    this.tokens = tokens;
    this.stateRows = stateRows;
    this.symbols = symbols;
  }

  public SyntaxException()
  {
    super();

    this.tableMode = false;
  }

  public SyntaxException( String s )
  {
    super( s );

    this.tableMode = false;
  }


  @Override
  public String getMessage()
  {
    if( !tableMode )
      return super.getMessage();

    String s = "";
    int maxlen = 0;

    // Each row becomes a line of symbol names, looked up by index. maxlen records the longest row,
    // which caps how many tokens are listed later. For stateRows {{3,5,0},{4}}, maxlen is 3, and
    // only the second row gets the strings[5] suffix because its last entry, 4, is not 0. Every
    // row must be non-empty, because its last element is read.
    for( int i = 0; i < stateRows.length; ++i )
    {
      if( maxlen < stateRows[ i ].length )
        maxlen = stateRows[ i ].length;
      for( int j = 0; j < stateRows[ i ].length; ++j )
      {
        s += symbols[ stateRows[ i ][ j ] ] + " ";
      }
      if( stateRows[ i ][ stateRows[ i ].length - 1 ] != 0 )
        s += strings[ 5 ];
      s += newline + strings[ 2 ];
    }

    String s1 = strings[ 4 ];
    TokenLink t = tokens.next;

    // Lists at most maxlen tokens. A token of kind 0 is shown as symbols[0] and ends the list.
    // Without such a token, the chain must hold at least maxlen tokens, or t becomes null.
    for( int i = 0; i < maxlen; ++i )
    {
      if( i != 0 )
        s1 += " ";

      if( t.kind == 0 )
      {
        s1 += symbols[ 0 ];
        break;
      }

      s1 += escape( t.text );
      t = t.next;
    }

    s1 += strings[ 7 ] + tokens.next.line + strings[ 3 ] +
      tokens.next.column;
    s1 += "" + newline;

    // The heading changes with the count: a single row uses strings[6], and any other count uses
    // strings[1].
    if( stateRows.length == 1 )
    {
      s1 += strings[ 6 ] + newline +
        strings[ 2 ];
    }
    else
    {
      s1 += strings[ 1 ] + newline +
        strings[ 2 ];
    }

    return s1 + s;
  }

  /**
   * Works the same way as the static escape in FormatError but reads this class's table indexes.
   * NUL chars are dropped, and chars outside 32..126 become strings[8] plus the last four
   * characters of strings[9] followed by their hex digits.
   */
  protected String escape( String text )
  {
    StringBuffer str = new StringBuffer();

    for( int i = 0; i < text.length(); ++i )
    {
      switch( text.charAt( i ) )
      {
        case 0:
        {
          continue;
        }
        case '\b':
        {
          str.append( strings[ 14 ] );
          continue;
        }
        case '\t':
        {
          str.append( strings[ 11 ] );
          continue;
        }
        case '\n':
        {
          str.append( strings[ 12 ] );
          continue;
        }
        case '\f':
        {
          str.append( strings[ 10 ] );
          continue;
        }
        case '\r':
        {
          str.append( strings[ 13 ] );
          continue;
        }
        case '\"':
        {
          str.append( strings[ 15 ] );
          continue;
        }
        case '\'':
        {
          str.append( strings[ 16 ] );
          continue;
        }
        case '\\':
        {
          str.append( strings[ 17 ] );
          continue;
        }
        default:
        break;
      }
      char ch;
      if( ((ch = text.charAt( i )) < 32) || (ch > 126) )
      {
        String s = strings[ 9 ] + Integer.toString( ch, 16 );
        str.append( strings[ 8 ]
          + s.substring( s.length() - 4, s.length() ) );
      }
      else
        str.append( ch );
    }
    return str.toString();
  }


  private static final String[] strings =
  {
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) ),
    fromXorChars( toXorChars( "" ) )
  };

  /**
   * A one-character string gets its char XORed with 76. fromXorChars then XORs index 0 with 18, a
   * net XOR of 94.
   */
  private static final char[] toXorChars( String s )
  {
    char[] chars = s.toCharArray();
    if( chars.length == 1 )
      chars[ 0 ] ^= 76;
    return chars;
  }

  /**
   * XORs each char with a key chosen by its index mod 5 (18, 4, 87, 2, 76) and interns the result,
   * which fills the table getMessage and escape read.
   */
  private static final String fromXorChars( char[] chars )
  {
    for( int i = 0, max = chars.length; i < max; i++ )
    {
      char c = chars[ i ];
      switch( i % 5 )
      {
        case 0:
        {
          c ^= 18;
          break;
        }
        case 1:
        {
          c ^= 4;
          break;
        }
        case 2:
        {
          c ^= 87;
          break;
        }
        case 3:
        {
          c ^= 2;
          break;
        }
        default:
        {
          c ^= 76;
          break;
        }
      }
      chars[ i ] = c;
    }
    return new String( chars ).intern();
  }

}
