/*
 * Event carrying a source and target path; dispatch passes it to the listener's visitStart and
 * does nothing for a null listener.
 */
package com.elrorio;

public class PathEvent extends BaseEvent {

  private String sourcePath;
  private String targetPath;

  public PathEvent(Object source, String sourcePath, String targetPath) {
    super(source);
    this.sourcePath = sourcePath;
    this.targetPath = targetPath;
  }

  public String getSourcePath() {
    return sourcePath;
  }

  public String getTargetPath() {
    return targetPath;
  }

  @Override
  public void dispatch(EngineListener listener) {
    if(listener != null) {
      listener.visitStart(this);
    }
  }

}
