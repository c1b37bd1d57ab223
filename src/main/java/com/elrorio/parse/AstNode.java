package com.elrorio.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree that {@link NodeReader} builds from a script: the script
 * itself, or one of its commands.
 */
public abstract class AstNode
{
  protected final int kind;
  protected int line;
  /**
   * Kept in script order, which is the order acceptChildren visits them in.
   */
  private final List children = new ArrayList();


  public AstNode( int kind )
  { this.kind = kind; }

  public AstNode( NodeReader reader, int kind )
  {
    this( kind );
    // The line of the reader's last token, which was read just before this node is built.
    this.line = reader.getLine();
  }


  /** Hands this node to the visitor's method for its type. */
  public abstract Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException;


  /** Hands each child in turn to the visitor. */
  public Object acceptChildren( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  {
    // The children's results are dropped; the same arg goes to each child and is returned.
    for( int i = 0; i < children.size(); i++ )
      ((AstNode)children.get( i )).accept( visitor, arg );
    return arg;
  }

  public int getKind()
  { return kind; }

  /** @return the line of the script that the node comes from */
  public int getLine()
  { return line; }

  void addChild( AstNode child )
  { children.add( child ); }

  public int getChildCount()
  { return children.size(); }

  public AstNode getChild( int i )
  { return (AstNode)children.get( i ); }
}
