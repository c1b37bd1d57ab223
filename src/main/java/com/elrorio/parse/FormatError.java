/*
 * Error thrown for format failures. It carries an int code and a message that formatMessage builds
 * from the failing kind, token, next char and current token text. escape keeps tokens on one line:
 * NUL chars are dropped, control, quote and backslash chars become table entries, and other
 * non-printable chars take a hex form. Message pieces come from a private strings table built at
 * class load with this class's own XOR keys.
 */
package com.elrorio.parse;

public class FormatError extends Error
{
  /**
   * Set only by the constructors that take a code. The no-argument constructor leaves it at 0.
   */
  int code;

  final static int KIND_NONE = 0,
    KIND_LOW = 1,
    KIND_MID = 2,
    KIND_HIGH = 3;


  /**
   * Switch cases that match append a table entry and continue the loop. Other chars fall through
   * to the printable-range check below.
   */
  protected static final String escape( String text )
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
          str.append( strings[ 9 ] );
          continue;
        }
        case '\t':
        {
          str.append( strings[ 5 ] );
          continue;
        }
        case '\n':
        {
          str.append( strings[ 8 ] );
          continue;
        }
        case '\f':
        {
          str.append( strings[ 3 ] );
          continue;
        }
        case '\r':
        {
          str.append( strings[ 6 ] );
          continue;
        }
        case '\"':
        {
          str.append( strings[ 0 ] );
          continue;
        }
        case '\'':
        {
          str.append( strings[ 2 ] );
          continue;
        }
        case '\\':
        {
          str.append( strings[ 1 ] );
          continue;
        }
        default:
        break;
      }
      char ch;
      // Chars outside 32..126 are written as a hex form, and all others are copied as they are.
      if( ((ch = text.charAt( i )) < 32) || (ch > 126) )
      {
        // The text is strings[7] followed by the lowercase hex digits of ch, for example "7f" for
        // char 127. Only the last four characters are kept, so this joined text must be at least
        // four long or substring throws.
        String s = strings[ 7 ] + Integer.toString( ch, 16 );
        str.append( strings[ 4 ]
          + s.substring( s.length() - 4, s.length() ) );
      }
      else
        str.append( ch );
    }
    return str.toString();
  }

  /**
   * In table mode, a fixed entry replaces the description of the next char. Otherwise the next
   * char appears both escaped and as its int code; a newline, for example, gives strings[8] from
   * escape and then 10. curToken is always escaped and placed last.
   */
  protected static String formatMessage( boolean tableMode, int state,
    int kind, int token, String curToken, char next )
  {
    return strings[ 14 ] + kind + strings[ 13 ] + (token) +
      strings[ 16 ] + (tableMode ? (strings[ 10 ]) :
        ((("" + (escape( String.valueOf( next ) )) + "") +
          (strings[ 12 ] + ((int)next) + strings[ 15 ]))))
      + strings[ 11 ] + (escape( curToken )) + "";
  }

  @Override
  public String getMessage()
  {
    return super.getMessage();
  }


  public FormatError()
  { super(); }

  public FormatError( String s, int code )
  {
    super( s );

    this.code = code;
  }

  /**
   * Builds the message first, then passes it to the (String, int) constructor so that the code is
   * stored.
   */
  public FormatError( boolean tableMode, int state,
    int kind, int token, String curToken, char next, int code )
  { this( formatMessage( tableMode,
    state, kind, token, curToken, next ), code ); }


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
    fromXorChars( toXorChars( "" ) )
  };

  /**
   * A one-character string gets its char XORed with 34. fromXorChars then XORs index 0 with 3, a
   * net XOR of 33.
   */
  private static final char[] toXorChars( String s )
  {
    char[] chars = s.toCharArray();
    if( chars.length == 1 )
      chars[ 0 ] ^= 34;
    return chars;
  }

  /**
   * XORs each char with a key chosen by its index mod 5 (3, 119, 91, 99, 34) and interns the
   * result.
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
          c ^= 3;
          break;
        }
        case 1:
        {
          c ^= 119;
          break;
        }
        case 2:
        {
          c ^= 91;
          break;
        }
        case 3:
        {
          c ^= 99;
          break;
        }
        default:
        {
          c ^= 34;
          break;
        }
      }
      chars[ i ] = c;
    }
    return new String( chars ).intern();
  }

}
