/*
 * Pairs flag with flagValue for a visitor: accept routes the node to setPermissions, which reads
 * both through the getters. Either string stays null until its setter is called, and nothing here
 * validates either one.
 */
package com.elrorio.parse;

/**
 * Sets permissions.
 */
public class SetPermissionsCommand extends AstNode
{
  private String flag;
  private String flagValue;


  public SetPermissionsCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.setPermissions( this, arg ); }


  public String getFlag()
  { return flag; }

  public void setFlag( String aFlag )
  { flag = aFlag; }


  public String getFlagValue()
  { return flagValue; }

  public void setFlagValue( String aFlagValue )
  { flagValue = aFlagValue; }
}
