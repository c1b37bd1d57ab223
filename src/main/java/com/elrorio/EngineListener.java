/*
 * Events deliver themselves to this listener: each event's dispatch method calls the one visit
 * method that matches its type and passes itself as the argument.
 */
package com.elrorio;

import java.util.EventListener;

/**
 * Listener to which engine events dispatch themselves.
 */
public interface EngineListener extends EventListener {

  void visitFile(ErrorEvent2 e);  
  
  /**
   * DirectoryEvent.dispatch calls this, but only when the listener it is given is non-null.
   */
  void visitDirectory(DirectoryEvent e);
  
  void visitLink(LinkEvent e);
  
  void visitError(FileEvent e);
  
  void visitProgress(TransferEvent e);  
  
  void visitComplete(StatusEvent2 e);
  
  void visitSkip(NameEvent e);
  
  void visitStart(PathEvent e);
  
  /**
   * RenameEvent2.dispatch calls this, and it also skips a null listener.
   */
  void visitRename(RenameEvent2 e);
  
  void visitFinish(MessageEvent e);
  
  void visitPermission(RenameEvent e);
  
  void visitWarning(LogEvent e);
 
}
