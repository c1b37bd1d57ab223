/*
 * Ant task that turns its attribute values into an argument array and runs ConfigLoader.main with
 * it. Ant calls the setters from the build file's attributes, then execute. execute checks that
 * the input file exists, appends a fixed entry and a value for each attribute that is set, and
 * copies the list into a String[]. The fixed entries and messages come from the strings table,
 * which is built once at class load through toXorChars and then fromXorChars.
 */
package com.elrorio.parse;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class CommandTask extends Task
{
  private String logFile;

  private String keyFile;

  private String server;

  private String user;

  private boolean forceOverwrite;

  private String inputFile;

  private String outputFile;

  private boolean enabled = true;


  public void execute()
  {
    // A raw Vector holds the arguments in pairs: a table entry, then its value. The order of the
    // if blocks below is the order ConfigLoader receives them.
    Vector list = new Vector();

    // The input file is required. A null value fails first, and a path that does not exist fails
    // with the path inside the message, so ConfigLoader is never called.
    if( getInputFile() == null )
      throw new RuntimeException( strings[ 9 ] );
    if( !(new File( getInputFile() ).exists()) )
      throw new RuntimeException( strings[ 7 ]
        + getInputFile() + strings[ 1 ] );

    list.add( strings[ 2 ] );
    list.add( getInputFile() );
    if( (getOutputFile() != null) )
    {
      list.add( strings[ 5 ] );
      list.add( getOutputFile() );
    }
    if( (getLogFile() != null) )
    {
      list.add( strings[ 3 ] );
      list.add( getLogFile() );
    }
    if( (getKeyFile() != null) )
    {
      list.add( strings[ 6 ] );
      list.add( getKeyFile() );
    }
    // forceOverwrite adds two table entries and no user value, and false adds nothing.
    if( (isForceOverwrite() == true) )
    {
      list.add( strings[ 10 ] );
      list.add( strings[ 0 ] );
    }
    if( (getServer() != null) )
    {
      list.add( strings[ 8 ] );
      list.add( getServer() );
    }
    if( (getUser() != null) )
    {
      list.add( strings[ 4 ] );
      list.add( getUser() );
    }

    // ConfigLoader.main takes an array, so the Vector's Objects are cast back to String one by
    // one.
    String[] args = new String[ list.size() ];
    for( int i = 0; i < args.length; i++ )
    {
      args[ i ] = (String)list.get( i );
    }
    try
    {
      ConfigLoader.main( args );
    }
    catch( Exception ex )
    {
      // Any exception from ConfigLoader is rethrown unchecked and keeps only its message, so
      // execute itself declares no checked exceptions.
      throw new RuntimeException( ex.getMessage() );
    }
  }


  public void setInputFile( String inputFile )
  { this.inputFile = inputFile; }

  public String getInputFile()
  { return inputFile; }

  public boolean isEnabled()
  { return enabled; }

  public String getOutputFile()
  { return outputFile; }

  public String getServer()
  { return server; }

  public String getUser()
  { return user; }

  public String getKeyFile()
  { return keyFile; }

  public boolean isForceOverwrite()
  { return forceOverwrite; }

  public String getLogFile()
  { return logFile; }

  public void setEnabled( boolean enabled )
  { this.enabled = enabled; }

  public void setOutputFile( String outputFile )
  { this.outputFile = outputFile; }

  public void setServer( String server )
  { this.server = server; }

  public void setUser( String user )
  { this.user = user; }

  public void setKeyFile( String keyFile )
  { this.keyFile = keyFile; }

  public void setForceOverwrite( boolean forceOverwrite )
  { this.forceOverwrite = forceOverwrite; }

  public void setLogFile( String logFile )
  { this.logFile = logFile; }


  /**
   * Runs the task without Ant, using strings[11] as the input path. No other attribute is set, so
   * only the input pair is passed.
   */
  public static void main( String[] args )
  {
    CommandTask task = new CommandTask();
    task.setInputFile( strings[ 11 ] );
    task.execute();
  }


  /**
   * Built during class initialisation. execute and main read it by fixed index, so adding or
   * reordering entries shifts every use.
   */
  static final String[] strings =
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
    fromXorChars( toXorChars( "" ) )
  };

  /**
   * Only a one-character string is changed: its char is XORed with 32. Together with fromXorChars'
   * XOR of 15 at index 0, that is a net XOR of 47. Longer strings pass through unchanged.
   */
  private static final char[] toXorChars( String s )
  {
    char[] chars = s.toCharArray();
    if( chars.length == 1 )
      chars[ 0 ] ^= 32;
    return chars;
  }

  /**
   * XORs each char in place with a key chosen by its index mod 5. For example, index 7 gives 7 % 5
   * = 2, so that char is XORed with 101. The result is interned.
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
          c ^= 15;
          break;
        }
        case 1:
        {
          c ^= 60;
          break;
        }
        case 2:
        {
          c ^= 101;
          break;
        }
        case 3:
        {
          c ^= 115;
          break;
        }
        default:
        {
          c ^= 32;
          break;
        }
      }
      chars[ i ] = c;
    }
    return new String( chars ).intern();
  }
}
