/*
 * Works in three layers. peek and read keep one character of look-ahead and track line and column.
 * next groups characters into word, quoted text, comment, line end or end tokens and chains each
 * onto the last. readScript and readCommand check each command's name and argument count against
 * the COMMANDS, NEEDED and ALLOWED tables and build one typed node per command. Each node asks the
 * reader for the current line while it is built, so nodes must be created right after their tokens
 * are read.
 */
package com.elrorio.parse;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads a script into a tree of nodes: a {@link RefNode} for the script whose
 * children are its commands, one a line (or parted by ';'). A command is a
 * name and its arguments, each a word or a quoted text; '#' starts a comment
 * that runs to the end of the line. Arguments keep their quotes: the visitor
 * takes them off.
 */
public class NodeReader
{
  // token kinds
  static final int EOF = 0, EOL = 1, WORD = 2, TEXT = 3, COMMENT = 4;

  /** the tokens' names, by kind, for the messages */
  public static final String[] SYMBOLS =
    { "<EOF>", "<EOL>", "<WORD>", "<TEXT>", "<COMMENT>" };

  // the commands: name, node kind, number of arguments needed, and allowed
  private static final String[] COMMANDS =
  {
    "connect", "disconnect", "user", "lcd", "cd", "chdir", "rmdir", "delete",
    "exec", "mode", "echo", "mkdir", "put", "send", "remove", "target", "flag",
    "chmod", "query", "pause", "set", "option", "var", "const", "prompt",
    "password", "lcopy", "lrename", "lmove", "ldelete", "lrmdir"
  };
  /**
   * NEEDED and ALLOWED must keep the length and order of COMMANDS, since readCommand indexes all
   * three with one index. For example put (12) needs 1 argument and allows 2, and query (18) needs
   * 0 and allows 1.
   */
  private static final int[] NEEDED =
    { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1 };
  /**
   * No entry may exceed 2, the size of the argument array in readCommand.
   */
  private static final int[] ALLOWED =
    { 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 2, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1 };

  /** node kind of the script's root */
  static final int SCRIPT = COMMANDS.length;
  /** node kinds of an empty command and a comment */
  static final int EMPTY = SCRIPT + 1, REMARK = SCRIPT + 2;

  private final Reader in;
  /**
   * -2 means no character is buffered; -1 is kept for end of input.
   */
  private int nextChar = -2;
  private int line = 1;
  /**
   * Counts the characters read so far on the current line; a token's column is this plus one.
   */
  private int column = 0;
  /**
   * Holds the last token read; each new token becomes its next, so the tokens form a chain from
   * the empty link made in the constructor.
   */
  private TokenLink token;


  public NodeReader( Reader in )
  {
    this.in = in;
    this.token = new TokenLink();
  }


  /**
   * Reads the whole script.
   *
   * @return the root of the tree, whose children are the commands
   */
  public RefNode readScript()
    throws SyntaxException, IOException
  {
    // The root is built before any token is read, so its line comes from the empty starting link.
    RefNode script = new RefNode( this, SCRIPT );
    while( true )
    {
      TokenLink first = next();
      if( first.kind == EOF )
        return script;
      // A command's own line end is consumed by readCommand, so a line end here means a blank line
      // or an extra ';', and each adds an EmptyCommand.
      if( first.kind == EOL )
      {
        script.addChild( new EmptyCommand( this, EMPTY ) );
        continue;
      }
      // Comment text stops before '\n', so only a line end or the input's end can follow;
      // endOfCommand consumes it so no EmptyCommand is added.
      if( first.kind == COMMENT )
      {
        script.addChild( new EmptyNode( this, REMARK ) );
        endOfCommand();
        continue;
      }
      // A quoted text cannot start a command.
      if( first.kind != WORD )
        throw unexpected( WORD );
      script.addChild( readCommand( first.text ) );
    }
  }

  /** @return the line of the last token read */
  public int getLine()
  { return token.line; }


  private AstNode readCommand( String name )
    throws SyntaxException, IOException
  {
    int command = -1;
    // Names match ignoring case, so CD and cd both give index 4.
    for( int i = 0; i < COMMANDS.length; i++ )
      if( COMMANDS[ i ].equalsIgnoreCase( name ) )
        command = i;
    // The reported column is that of the name, still the last token read.
    if( command == -1 )
      throw new SyntaxException( "Unknown command \"" + name + "\" at line "
        + token.line + ", column " + token.column );

    // Two slots suffice because ALLOWED never exceeds 2; a missing second argument stays null.
    String[] args = new String[ 2 ];
    int count = 0;
    while( true )
    {
      TokenLink t = next();
      // A comment ends the argument list just like a line end.
      if( t.kind == EOL || t.kind == EOF || t.kind == COMMENT )
      {
        // Example: chmod 755 ends with count 1, below NEEDED 2, and fails expecting a word.
        if( count < NEEDED[ command ] )
          throw unexpected( WORD );
        break;
      }
      // The check runs before the store, so a third argument, or a second one to cd, fails
      // expecting a line end instead of overflowing args.
      if( count == ALLOWED[ command ] )
        throw unexpected( EOL );
      args[ count++ ] = t.text;
    }
    // A trailing comment is dropped and its line end consumed, so it adds no EmptyNode or
    // EmptyCommand.
    if( token.kind == COMMENT )
      endOfCommand();

    // Nodes built below take the line of the terminating token; for '\n' that is the command's own
    // line, since a token's line is recorded before its character is read.
    String a = args[ 0 ], b = args[ 1 ];
    // Each case number is a COMMANDS index, and that index is also the node kind, so reordering
    // COMMANDS means reordering these cases.
    switch( command )
    {
      case 0: return new ConnectCommand( this, command );
      case 1: return new DisconnectCommand( this, command );
      case 2: { SetUsernameCommand n = new SetUsernameCommand( this, command ); n.setValue( a ); return n; }
      case 3: { SetLocalFileCommand n = new SetLocalFileCommand( this, command ); n.setPath( a ); return n; }
      case 4: { ChangeRemoteDirCommand n = new ChangeRemoteDirCommand( this, command ); n.setPath( a ); return n; }
      case 5: { ChangeDirectoryCommand n = new ChangeDirectoryCommand( this, command ); n.setValue( a ); return n; }
      case 6: { RemoveRemoteDirCommand n = new RemoveRemoteDirCommand( this, command ); n.setValue( a ); return n; }
      case 7: { DeleteRemoteFileCommand n = new DeleteRemoteFileCommand( this, command ); n.setValue( a ); return n; }
      case 8: { RunProcessCommand n = new RunProcessCommand( this, command ); n.setValue( a ); return n; }
      case 9: { SetModeCommand n = new SetModeCommand( this, command ); n.setValue( a ); return n; }
      case 10: { EchoTextCommand n = new EchoTextCommand( this, command ); n.setValue( a ); return n; }
      case 11: { CreateRemoteDirCommand n = new CreateRemoteDirCommand( this, command ); n.setValue( a ); return n; }
      // Only the first argument is required, so with one argument the target stays null.
      case 12: { UploadFileCommand n = new UploadFileCommand( this, command ); n.setSource( a ); n.setTarget( b ); return n; }
      case 13: { WriteFileCommand n = new WriteFileCommand( this, command ); n.setSource( a ); n.setTarget( b ); return n; }
      case 14: { RemoveFileEntryCommand n = new RemoveFileEntryCommand( this, command ); n.setSource( a ); return n; }
      case 15: { SetRemoteTargetCommand n = new SetRemoteTargetCommand( this, command ); n.setTarget( a ); return n; }
      case 16: { SetFlagCommand n = new SetFlagCommand( this, command ); n.setFlag( a ); return n; }
      case 17: { SetPermissionsCommand n = new SetPermissionsCommand( this, command ); n.setFlag( a ); n.setFlagValue( b ); return n; }
      // query allows no argument, so its title may be null.
      case 18: { TitleNode n = new TitleNode( this, command ); n.setTitle( a ); return n; }
      case 19:
      {
        PauseCommand n = new PauseCommand( this, command );
        try
        {
          // A quoted argument keeps its quotes, so pause 5 gives 5 seconds while pause "5" fails
          // here.
          n.setSeconds( Integer.parseInt( a ) );
        }
        catch( NumberFormatException e )
        {
          throw new SyntaxException( "Not a number of seconds: \"" + a + "\" at line " + token.line );
        }
        return n;
      }
      case 20: { SetValueCommand n = new SetValueCommand( this, command ); n.setName( a ); n.setValue( b ); return n; }
      case 21: { SetOptionCommand n = new SetOptionCommand( this, command ); n.setName( a ); n.setValue( b ); return n; }
      case 22: { SetVariableCommand n = new SetVariableCommand( this, command ); n.setName( a ); n.setValue( b ); return n; }
      case 23: { SetConstantCommand n = new SetConstantCommand( this, command ); n.setName( a ); n.setValue( b ); return n; }
      case 24: { PromptInputCommand n = new PromptInputCommand( this, command ); n.setLabel( a ); n.setName( b ); return n; }
      case 25: { PromptPasswordCommand n = new PromptPasswordCommand( this, command ); n.setLabel( a ); n.setName( b ); return n; }
      case 26: { CopyFileCommand n = new CopyFileCommand( this, command ); n.setName( a ); n.setLabel( b ); return n; }
      case 27: { RenameFileCommand n = new RenameFileCommand( this, command ); n.setName( a ); n.setLabel( b ); return n; }
      case 28: { MoveFileCommand n = new MoveFileCommand( this, command ); n.setSource( a ); n.setTarget( b ); return n; }
      case 29: { NameNode n = new NameNode( this, command ); n.setName( a ); return n; }
      // Only index 30, lrmdir, reaches the default.
      default: { ValueNode n = new ValueNode( this, command ); n.setValue( a ); return n; }
    }
  }

  // after a comment: the line ends there
  private void endOfCommand()
    throws SyntaxException, IOException
  {
    TokenLink t = next();
    if( t.kind != EOL && t.kind != EOF )
      throw unexpected( EOL );
  }

  private SyntaxException unexpected( int expected )
  {
    // This is a fresh link whose next is the last token read, so the exception gets that token as
    // the offending one, with the expected kind as the only sequence.
    TokenLink before = new TokenLink();
    before.next = token;
    return new SyntaxException( before, new int[][] { { expected } }, SYMBOLS );
  }


  // ---------------------------------------------------------------- tokens

  private TokenLink next()
    throws IOException
  {
    TokenLink t = new TokenLink();
    // Spaces, tabs, CR and form feed are skipped, but '\n' is not, as it ends a command.
    int c = peek();
    while( c == ' ' || c == '\t' || c == '\r' || c == '\f' )
    {
      read();
      c = peek();
    }
    t.line = line;
    // Columns count from 1, because column is still 0 before a line's first character.
    t.column = column + 1;
    if( c == -1 )
    {
      t.kind = EOF;
      // End of input is only peeked, not consumed, so further calls keep returning EOF.
      t.text = "";
    }
    else if( c == '\n' || c == ';' )
    {
      // ';' yields the same kind as a line end, so "cd a; cd b" gives two commands on one line.
      read();
      t.kind = EOL;
      t.text = String.valueOf( (char)c );
    }
    else if( c == '#' )
    {
      StringBuffer text = new StringBuffer();
      // The '#' and the rest of the line go into the text, but the '\n' is left for the next
      // token.
      while( (c = peek()) != -1 && c != '\n' )
        text.append( (char)read() );
      t.kind = COMMENT;
      t.text = text.toString();
    }
    else if( c == '"' || c == '\'' )
    {
      t.kind = TEXT;
      // The opening quote is consumed here and passed to readQuoted as the closing character to
      // look for.
      t.text = readQuoted( (char)read() );
    }
    else
    {
      StringBuffer text = new StringBuffer();
      // A word stops at white space, ';' or a quote, so abc"d" gives a word and a text as two
      // arguments; a '#' inside a word does not start a comment.
      while( (c = peek()) != -1 && c != ' ' && c != '\t' && c != '\r'
        && c != '\f' && c != '\n' && c != ';' && c != '"' && c != '\'' )
        text.append( (char)read() );
      t.kind = WORD;
      t.text = text.toString();
    }
    token.next = t;
    token = t;
    return t;
  }

  // a quoted text, quotes and escapes kept; a backslash escapes the next character
  private String readQuoted( char quote )
    throws IOException
  {
    StringBuffer text = new StringBuffer();
    text.append( quote );
    while( true )
    {
      int c = peek();
      // An unclosed quote at a line end or at the input's end throws FormatError with the position
      // and the text read so far.
      if( c == -1 || c == '\n' )
        throw new FormatError( c == -1, 0, line, column, text.toString(),
          c == -1 ? ' ' : (char)c, FormatError.KIND_NONE );
      text.append( (char)read() );
      // Example: 'it\'s' returns all seven characters, backslash included, because the escaped
      // quote does not close the text; a quote of the other kind never closes it either.
      if( c == '\\' && peek() != -1 && peek() != '\n' )
        text.append( (char)read() );
      else if( c == quote )
        return text.toString();
    }
  }

  private int peek()
    throws IOException
  {
    // The stream is read only on demand, and repeated peeks return the same character.
    if( nextChar == -2 )
      nextChar = in.read();
    return nextChar;
  }

  private int read()
    throws IOException
  {
    int c = peek();
    // The buffer is cleared even at end of input, so the next peek asks the Reader again.
    nextChar = -2;
    if( c == '\n' )
    {
      // Line and column move only for consumed characters, so a peeked '\n' does not yet change
      // the line.
      line++;
      column = 0;
    }
    else if( c != -1 )
      column++;
    return c;
  }
}
