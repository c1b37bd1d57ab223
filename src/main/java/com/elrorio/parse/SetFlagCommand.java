package com.elrorio.parse;

/**
 * Sets a flag of the client.
 */
public class SetFlagCommand extends AstNode
{
  /**
   * Kept as a string, exactly as given, and null until setFlag is called.
   */
  private String flag;


  public SetFlagCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setFlag( this, arg ); }


  public String getFlag()
  { return flag; }

  public void setFlag( String aFlag )
  { flag = aFlag; }
}
