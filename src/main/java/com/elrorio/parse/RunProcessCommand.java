package com.elrorio.parse;

/**
 * Runs a command of the operating system.
 */
public class RunProcessCommand extends AstNode
{
  /**
   * The command as one string. It stays null until setValue is called and is not checked here.
   */
  private String value;


  public RunProcessCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.runProcess( this, arg ); }


  public String getValue()
  { return value; }

  public void setValue( String aValue )
  { value = aValue; }
}
