package com.elrorio;

/**
 * Event carrying a directory name.
 */
public class DirectoryEvent extends BaseEvent {

   /** Directory name. */
   private String name;
   
   /**
    * Creates a new DirectoryEvent instance.
    * 
    * @param source the object from which this event originated.
    * @param name the directory name.
    */
   public DirectoryEvent(Object source, String name) {
      
      super(source);
      this.name = name;
   }
   
   /**
    * Returns the directory name.
    * 
    * @return the directory name.
    */
   public String getName() {
      
      return name;
   }
   
   /**
    * Dispatches this event to the given listener, if not null.
    * 
    * @param walker the engine listener to receive the event.
    */
   @Override
   public void dispatch(EngineListener walker) {
      
      if (walker != null) {
         walker.visitDirectory(this);
      }
   }
   
   /**
    * Returns the event message as a string.
    * 
    * @return string representing event message.
    */
   @Override
   public String toString() {
      
      return labelPrefix + name;
   }
   
   // -------------------------------------------------------------------------
   // Encrypted string constants. 
   // -------------------------------------------------------------------------

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 0x2A);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars) {
      int n = chars.length;
      for (int i = 0; i < n; i++) {
         switch (i % 5) {
            case 0: chars[i] = (char)(chars[i] ^ 0x54); break;
            case 1: chars[i] = (char)(chars[i] ^ 0x7A); break;
            case 2: chars[i] = (char)(chars[i] ^ 0x0C); break;
            case 3: chars[i] = (char)(chars[i] ^ 0x5F); break;
            default: chars[i] = (char)(chars[i] ^ 0x2A);
         }
      }
      return new String(chars).intern();
   }      
   
   private static final String labelPrefix = decodeString(decodeChars(""));
   
}
