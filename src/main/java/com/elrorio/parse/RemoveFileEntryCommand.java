/*
 * Carries one source string from the parser to a visitor: accept routes the node to
 * removeFileEntry, which reads getSource, and source stays null until setSource is called.
 */
package com.elrorio.parse;

/**
 * Removes a file entry.
 */
public class RemoveFileEntryCommand extends AstNode
{
  private String source;


  public RemoveFileEntryCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.removeFileEntry( this, arg ); }


  public String getSource()
  { return source; }

  public void setSource( String aSource )
  { source = aSource; }
}
