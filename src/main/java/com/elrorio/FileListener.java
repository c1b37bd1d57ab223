/*
 * Receives the deletion, copy and move events that FileWatcherConfig fires.
 */
package com.elrorio;

import java.util.EventListener;

public interface FileListener extends EventListener {

  void onFileDeleted(FileDeletedEvent2 event);
  void onFileCopied(FileCopiedEvent event);
  void onFileMoved(FileMovedEvent event);

}
