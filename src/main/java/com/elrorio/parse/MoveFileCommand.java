/*
 * Node that NodeReader builds for "lmove", which needs exactly two arguments. The first becomes
 * source and the second target, each with its quotes kept, and accept hands the node to moveFile.
 */
package com.elrorio.parse;

/**
 * Moves a local file.
 */
public class MoveFileCommand extends AstNode
{
  private String source;
  private String target;


  public MoveFileCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.moveFile( this, arg ); }


  public String getSource()
  { return source; }

  public void setSource( String aSource )
  { source = aSource; }


  public String getTarget()
  { return target; }

  public void setTarget( String aTarget )
  { target = aTarget; }
}
