package com.elrorio.parse;

/**
 * Copies a local file: name is the source, label the target.
 */
public class CopyFileCommand extends AstNode
{
  /**
   * Both are required: the reader refuses an lcopy line without two arguments.
   */
  private String name;
  private String label;


  public CopyFileCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.copyFile( this, arg ); }


  public String getName()
  { return name; }

  public void setName( String aName )
  { name = aName; }


  public String getLabel()
  { return label; }

  public void setLabel( String aLabel )
  { label = aLabel; }
}
