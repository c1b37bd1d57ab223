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
 * option and its value:
 * <pre>
 * -input FILE       the script (needed)
 * -output FILE      where the script's output goes (else the console)
 * -overwrite true   the output file may be overwritten
 * -log FILE         the runner's log file
 * -key FILE         the key file of the session
 * -server HOST      the server
 * -user NAME        the user
 * </pre>
 */
public class ConfigLoader
{
  public static final String INPUT = "-input";
  public static final String OUTPUT = "-output";
  public static final String OVERWRITE = "-overwrite";
  public static final String LOG = "-log";
  public static final String KEY = "-key";
  public static final String SERVER = "-server";
  public static final String USER = "-user";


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
        if( file.exists() && !Boolean.valueOf( (String)options.get( OVERWRITE ) ).booleanValue() )
          throw new IllegalArgumentException( "The output file exists: " + file.getAbsolutePath() );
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
        catch( ParseException2 e )
        {
          throw new ParseException2( input + ", line " + command.getLine() + ": "
            + e.getMessage(), e );
        }
      }
    }
    finally
    {
      runner.close();
    }
  }
}
