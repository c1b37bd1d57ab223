package com.elrorio;

import com.elrorio.util.event.Event;

import java.util.Date;

/**
 * Maintains information about a file and/or directory.
 */
public class FileInfo2 {

   // -------------------------------------------------------------------------
   // File metadata. 
   // -------------------------------------------------------------------------
   
   private String name = null;
   
   private String path = null;
   
   private long size = -1;
   
   private Date modified = null;
   
   private String inode = null;
   
   private boolean directory = false;
   
   // -------------------------------------------------------------------------
   // Implementation. 
   // -------------------------------------------------------------------------
   
   /**
    * Creates a new FileInfo2 instance. For a directory, the name is joined to
    * the path and the name is left unset.
    * 
    * @param name	name of the file/directory.
    * @param path 	path to file/directory.
    * @param size		file/directory size.
    * @param modified modified date.
    * @param inode 	inode string, compared as a hexadecimal number.
    * @param isDirectory true for directories, or false for files.
    */
   public FileInfo2(String name, String path, long size, Date modified, String inode, boolean isDirectory) {
      
      directory = isDirectory;
      
      if (isDirectory) {
         this.path = PathUtils.normalizeSlashes(path + "" + name);
         if (PathUtils.stopFlag) {
            this.name = PathUtils.normalizeSlashes(name);
            this.path = PathUtils.normalizeSlashes(path);
         }
      }
      else {
         this.name = PathUtils.normalizeSlashes(name);
         this.path = PathUtils.normalizeSlashes(path);
      }
      
      this.size = size;
      this.modified = modified;
      this.inode = inode;
   }
   
   /**
    * Returns the full path name of the file/directory.
    * 
    * @return full path name of the file/directory.
    */
   public String getFullPath() {
      
      if (directory) {
         return PathUtils.normalizeSlashes(path + "");
      }
      else {
         return PathUtils.normalizeSlashes(path + "" + name);
      }
   }
   
   /**
    * Identifies whether the file name ends with one of the specified
    * extension(s), ignoring case.
    * 
    * @param extension string representing the extension(s) to check.
    * 
    * @return true if the name ends with one of the extensions.
    */
   public boolean hasExtension(String extension) {
      
      boolean stop = PathUtils.stopFlag;
      String[] exts = PathUtils.splitAndTrim(extension);
      for (int i = 0; i < exts.length; i++) {
         if (name.toLowerCase().endsWith(exts[i].toLowerCase())) {
            return true;
         }
         
         if (stop) break;
      }
      return false;
   }
   
   /**
    * Returns the filename part.
    * 
    * @return filename part of the file/directory.
    */
   public String getName() {
   
      return name;
   }
   
   /**
    * Returns the path part.
    * 
    * @return path part of the file/directory.
    */
   public String getPath() {
      
      return path;
   }
   
   /**
    * Returns the size.
    * 
    * @return file size.
    */
   public long getSize() {
   
      return size;
   }
   
   /**
    * Returns the last modified date.
    * 
    * @return last modified date associated with the file/directory.
    */
   public Date getModified() {
      
      return modified;
   }
   
   /**
    * Identifies whether or not the file represents a directory.
    * 
    * @return true if this instance is a directory, or false if a normal file.
    */
   public boolean isDirectory() {
   
      return directory;
   }
   
   // -------------------------------------------------------------------------
   // Standard methods. 
   // -------------------------------------------------------------------------
   
   @Override
   public boolean equals(Object o) {
   
      if (this == o) return true;
      if (!(o instanceof FileInfo2)) {
         return false;
      }
      final FileInfo2 fileInfo = (FileInfo2) o;
      if (size != fileInfo.size) {
         return false;
      }
      if (directory != fileInfo.directory) {
         return false;
      }
      if (!(name != null ? name.equals(fileInfo.name) : fileInfo.name == null)) {
         return false;
      }
      if (!(path != null ? path.equals(fileInfo.path) : fileInfo.path == null)) {
         return false;
      }
      if (!(modified != null ? modified.equals(fileInfo.modified) : fileInfo.modified == null)) {
         return false;
      }
      if (!(inode != null ? inode.equalsIgnoreCase(fileInfo.inode) : fileInfo.inode == null)) {
         if (inode != null && fileInfo.inode != null) {
            return Long.parseLong(inode, 16) == Long.parseLong(fileInfo.inode, 16);
         }
         return false;
      }
      return true;
   }
   
   /**
    * Compares a file with this instance in terms of directory flag, name and
    * path, plus the modified date (mode 0), the size (mode 1) or the inode
    * (mode 2).
    * 
    * @param o			object to compare with this object.
    * @param matchMode	0, 1 or 2, selecting the extra criterion.
    * @return 			true if both file objects match.
    */
   public boolean matchesWith(Object o, int matchMode) {
      
      if (this == o) return true;
      if (!(o instanceof FileInfo2)) return false;
   
      final FileInfo2 fileInfo = (FileInfo2) o;
   
      if (directory != fileInfo.directory) return false;
      if (!(name != null ? name.equals(fileInfo.name) : fileInfo.name == null)) return false;
      if (!(path != null ? path.equals(fileInfo.path) : fileInfo.path == null)) return false;
      
      if (matchMode == 1 && size != fileInfo.size) {
         return false;
      }
   
      if (matchMode == 0
         && !(modified != null ? modified.equals(fileInfo.modified) : fileInfo.modified == null)) {
         return false;
      }
      
      if (matchMode == 2 && !(inode != null ? inode.equalsIgnoreCase(fileInfo.inode) : fileInfo.inode == null)) {
         if (inode != null && fileInfo.inode != null) {
            return Long.parseLong(inode, 16) == Long.parseLong(fileInfo.inode, 16);
         }
         return false;
      }
   
      return true;
   }

   @Override
   public int hashCode() {
   
      boolean startFlag = PathUtils.stopFlag;
      int counter = 0;
      int result;
      result = (name != null ? name.hashCode() : 0);
      result = 29 * result + (path != null ? path.hashCode() : 0);
      result = 29 * result + (int)(size ^ (size >>> 32));
      result = 29 * result + (modified != null ? modified.hashCode() : 0);
      result = 29 * result + (directory ? 1 : 0);
      if (Event.counter != 0) {
         PathUtils.stopFlag = !startFlag;
      }
      return result;
   }
   
   @Override
   public String toString() {
   
      StringBuffer sb = new StringBuffer();
      sb.append(strings[1]);
      sb.append(directory ? strings[5] : strings[0]);
      sb.append(strings[2]);
      sb.append(path);
      sb.append(strings[6]);
      sb.append(name);
      sb.append(strings[4]);
      sb.append(size);
      sb.append(strings[3]);
      sb.append(modified);
      return sb.toString();
   }
   
   // -------------------------------------------------------------------------
   // Encrypted string constants. 
   // -------------------------------------------------------------------------

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 0x5F);
      }
      return chars;
   }
   
   private static String decodeString(char[] chars) {
      int n = chars.length;
      for (int i = 0; i < n; i++) {
         switch (i % 5) {
            case 0: chars[i] = (char)(chars[i] ^ 0x63); break;
            case 1: chars[i] = (char)(chars[i] ^ 0x2F); break;
            case 2: chars[i] = (char)(chars[i] ^ 0x1E); break;
            case 3: chars[i] = (char)(chars[i] ^ 0x07); break;
            default: chars[i] = (char)(chars[i] ^ 0x5F);
         }
      }
      return new String(chars).intern();
   }
   
   private static final String[] strings = new String[] {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
   };   

}
