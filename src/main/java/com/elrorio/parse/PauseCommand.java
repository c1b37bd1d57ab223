/*
 * Holds the seconds of a pause command for a visitor: accept hands the node to pauseSeconds, which
 * reads getSeconds, and seconds stays 0 until setSeconds is called.
 */
package com.elrorio.parse;

/**
 * Waits a number of seconds.
 */
public class PauseCommand extends AstNode
{
  private int seconds;


  public PauseCommand( NodeReader reader, int kind )
  { super( reader, kind ); }


  // @see AstNode#accept( NodeVisitor, Object )
  @Override
  public Object accept( NodeVisitor visitor, Object arg )
    throws ScriptCommandException
  { return visitor.pauseSeconds( this, arg ); }


  public int getSeconds()
  { return seconds; }

  public void setSeconds( int aSeconds )
  { seconds = aSeconds; }
}
