/*
 * Declares one callback for each kind of script node. Each command node's accept method calls the
 * one callback that matches its own class, passing itself and the arg it got, so a visitor gets
 * the node's exact type without casts. Whatever the callback returns, accept returns unchanged.
 * ScriptOutput walks the parsed script's children in order and hands each one to a ScriptRunner,
 * which must therefore implement this interface, with a null arg. A ScriptCommandException thrown
 * by a callback stops that walk, and ScriptOutput rethrows it with the command's line number
 * prefixed to the message.
 */
package com.elrorio.parse;

/**
 * Carries out the commands of a script: one method a kind of node.
 */
public interface NodeVisitor
{
  /**
   * Takes the base AstNode type rather than a command subclass, so an implementation cannot count
   * on any particular node class arriving here.
   */
  public Object ignoreSettings( AstNode node, Object arg )
    throws ScriptCommandException;

  public Object ignoreNoOp( EmptyNode node, Object arg )
    throws ScriptCommandException;

  public Object ignoreEmpty( EmptyCommand node, Object arg )
    throws ScriptCommandException;

  public Object runProcess( RunProcessCommand node, Object arg )
    throws ScriptCommandException;

  public Object copyFile( CopyFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object moveFile( MoveFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object setRemoteTarget( SetRemoteTargetCommand node, Object arg )
    throws ScriptCommandException;

  public Object echoText( EchoTextCommand node, Object arg )
    throws ScriptCommandException;

  public Object setVariable( SetVariableCommand node, Object arg )
    throws ScriptCommandException;

  public Object setConstant( SetConstantCommand node, Object arg )
    throws ScriptCommandException;

  public Object promptInput( PromptInputCommand node, Object arg )
    throws ScriptCommandException;

  public Object promptPassword( PromptPasswordCommand node, Object arg )
    throws ScriptCommandException;

  public Object setOption( SetOptionCommand node, Object arg )
    throws ScriptCommandException;

  public Object setValue( SetValueCommand node, Object arg )
    throws ScriptCommandException;

  public Object setUsername( SetUsernameCommand node, Object arg )
    throws ScriptCommandException;

  public Object setLocalFile( SetLocalFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object connect( ConnectCommand node, Object arg )
    throws ScriptCommandException;

  public Object disconnect( DisconnectCommand node, Object arg )
    throws ScriptCommandException;

  public Object changeRemoteDir( ChangeRemoteDirCommand node, Object arg )
    throws ScriptCommandException;

  public Object setFlag( SetFlagCommand node, Object arg )
    throws ScriptCommandException;

  /**
   * These two take ValueNode and NameNode rather than dedicated command classes, so
   * implementations must read their operands through those types.
   */
  public Object deleteLocalPath( ValueNode node, Object arg )
    throws ScriptCommandException;

  public Object deleteLocalFile( NameNode node, Object arg )
    throws ScriptCommandException;

  public Object removeRemoteDir( RemoveRemoteDirCommand node, Object arg )
    throws ScriptCommandException;

  public Object deleteRemoteFile( DeleteRemoteFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object createRemoteDir( CreateRemoteDirCommand node, Object arg )
    throws ScriptCommandException;

  public Object uploadFile( UploadFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object writeFile( WriteFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object removeFileEntry( RemoveFileEntryCommand node, Object arg )
    throws ScriptCommandException;

  public Object changeDirectory( ChangeDirectoryCommand node, Object arg )
    throws ScriptCommandException;

  public Object setMode( SetModeCommand node, Object arg )
    throws ScriptCommandException;

  public Object renameFile( RenameFileCommand node, Object arg )
    throws ScriptCommandException;

  public Object setPermissions( SetPermissionsCommand node, Object arg )
    throws ScriptCommandException;

  public Object queryValue( TitleNode node, Object arg )
    throws ScriptCommandException;

  /**
   * Reached from PauseCommand.accept. The wait length comes from the node's getSeconds, which is 0
   * unless setSeconds was called.
   */
  public Object pauseSeconds( PauseCommand node, Object arg )
    throws ScriptCommandException;
}
