package com.elrorio.parse;

/**
 * Sets the remote target of the transfers.
 */
public class SetRemoteTargetCommand extends AstNode
{
  /**
   * Kept as a string, exactly as given. It stays null until setTarget is called and is not checked
   * here.
   */
  private String target;


  public SetRemoteTargetCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setRemoteTarget( this, arg ); }


  public String getTarget()
  { return target; }

  public void setTarget( String aTarget )
  { target = aTarget; }
}
