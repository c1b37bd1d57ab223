package com.elrorio.parse;

import com.elrorio.ArgumentMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Runs a script with a {@link ScriptRunner}. Its arguments are pairs of an
 * option and its value, under the option names that {@link CommandTask}
 * hands on: the script (needed), where the script's output goes (else the
 * console), whether the output file may be overwritten, the runner's log
 * file, the key file of the session, the server and the user.
 */
public class ConfigLoader
{
  /**
   * The keys are CommandTask's option names, so its arguments arrive here unchanged.
   */
  public static final String INPUT = CommandTask.strings[ 2 ];
  public static final String OUTPUT = CommandTask.strings[ 5 ];
  public static final String OVERWRITE = CommandTask.strings[ 10 ];
  public static final String LOG = CommandTask.strings[ 3 ];
  public static final String KEY = CommandTask.strings[ 6 ];
  public static final String SERVER = CommandTask.strings[ 8 ];
  public static final String USER = CommandTask.strings[ 4 ];


  public static void main( String[] args )
    throws Exception
  {
    Hashtable options = new ArgumentMap( args ).getTable();
    String input = (String)options.get( INPUT );
    if( input == null )
      throw new IllegalArgumentException( "No script given (" + INPUT + " FILE)" );

    ScriptRunner runner = new ScriptRunner();
    try
    {
      String output = (String)options.get( OUTPUT );
      if( output != null )
      {
        File file = new File( output );
        // Overwrites only when that option reads "true", in any case; a missing option or any
        // other text refuses.
        if( file.exists() && !Boolean.valueOf( (String)options.get( OVERWRITE ) ).booleanValue() )
          throw new IllegalArgumentException( "The output file exists: " + file.getAbsolutePath() );
        // Autoflush, so each line reaches the file as it is written.
        runner.setOutput( new PrintStream( new FileOutputStream( file ), true ) );
      }
      if( options.get( LOG ) != null )
        runner.setLogFile( (String)options.get( LOG ) );
      if( options.get( KEY ) != null )
        runner.setKeyFile( (String)options.get( KEY ) );
      if( options.get( SERVER ) != null )
        runner.setHost( (String)options.get( SERVER ) );
      if( options.get( USER ) != null )
        runner.setUser( (String)options.get( USER ) );

      RefNode script;
      // The whole script is parsed before any command runs, so a syntax error runs nothing.
      Reader in = new FileReader( input );
      try
      {
        script = new NodeReader( in ).readScript();
      }
      finally
      {
        in.close();
      }
      for( int i = 0; i < script.getChildCount(); i++ )
      {
        AstNode command = script.getChild( i );
        try
        {
          command.accept( runner, null );
        }
        catch( ScriptCommandException e )
        {
          throw new ScriptCommandException( input + ", line " + command.getLine() + ": "
            + e.getMessage(), e );
        }
      }
    }
    finally
    {
      // Closed even when parsing or a command fails.
      runner.close();
    }
  }
}
