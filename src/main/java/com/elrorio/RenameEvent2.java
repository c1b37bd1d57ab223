package com.elrorio;

/**
 * Event carrying a source and a target path.
 */
public class RenameEvent2 extends BaseEvent {

   /** Source path. */
   private String sourcePath;
   
   /** Target path. */
   private String targetPath;
   
   /**
    * Creates a new instance of RenameEvent2.
    * 
    * @param source the object from which this event originated.
    * @param sourcePath the source path.
    * @param targetPath the target path.
    */
   public RenameEvent2(Object source, String sourcePath, String targetPath) {
      
      super(source);
      this.sourcePath = sourcePath;
      this.targetPath = targetPath;
   }
   
   /**
    * Returns the source path.
    * 
    * @return the source path.
    */
   public String getSourcePath() {
      
      return sourcePath;
   }
   
   /**
    * Returns the target path.
    * 
    * @return the target path.
    */
   public String getTargetPath() {
      
      return targetPath;
   }
   
   /**
    * Dispatches this event to the given listener, if not null.
    * 
    * @param walker the engine listener to receive the event.
    */
   @Override
   public void dispatch(EngineListener walker) {
      
      if (walker != null) {
         walker.visitRename(this);
      }
   }
}
