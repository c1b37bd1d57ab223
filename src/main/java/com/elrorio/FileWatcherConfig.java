/*
 * File copy, append, move and delete helpers built on java.io.File, which report each completed
 * copy, deletion and move to registered FileListener objects. copy dispatches on whether the
 * source and target are files or directories, and routes to copyFileContents, copyFileInto or
 * copyDirectory. moveFiles runs copyAllFiles and then deleteFiles. delete recurses through
 * directories and can skip files by age. The listener list is shared state guarded by this
 * object's lock. The static guard is read at the start of most methods, and when it is non-zero,
 * loops stop after their first element.
 */
package com.elrorio;

import com.elrorio.util.event.Event;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileWatcherConfig {

  /**
   * Contains FileListener objects; it is changed only inside synchronized methods and cloned under
   * the same lock before dispatch.
   */
  private Vector listeners = new Vector();
  /**
   * Together with maxAgeDays, consulted only by delete: when true, files not yet maxAgeDays old
   * are left in place.
   */
  private boolean filterByAge = false;
  private int maxAgeDays = 0;
/**
 * Shared static switch: when non-zero, loops stop after one element and several early returns are
 * skipped, so execution falls through to later checks.
 */
public static int guard;

  /**
   * Reads one byte per call through a buffered stream; with guard non-zero, only the first byte is
   * collected.
   */
  public byte[] readBytes(File file) throws IOException {
    int flag = guard;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    BufferedInputStream source = openInput(file);
    int c;
    while((c = source.read()) != -1) {
      bytes.write(c);
      if(flag != 0) break;
    }
    source.close();
    return bytes.toByteArray();
  }

  public synchronized void addListener(FileListener listener) {
    listeners.addElement(listener);
  }

  // Appends the contents of source to the end of target.
  public void copyFile(File source, File target) throws IOException {
    // Only a regular file going into a non-directory target is appended, in chunks of up to 1024
    // bytes, and appendBytes reopens the target for each chunk. A null source is ignored. A
    // directory source, or a file source with a directory target, raises an IOException carrying
    // the path.
    int flag = guard;
    if(source == null) return;
    if(source.isFile() && !target.isDirectory()) {
      byte buf[] = new byte[1024];
      BufferedInputStream in = openInput(source);
      int len = -1;
      while((len = in.read(buf)) != -1) {
        appendBytes(buf, 0, len, target);
        if(flag != 0) break;
      }
      in.close();
      // With guard zero the method returns after a successful append; otherwise it falls through
      // to the directory checks.
      if(flag != 0) {}
      else return;
    }
    if(source.isDirectory()) {
      throw new IOException(strings[6] + source.getAbsolutePath());
    } else {
      if(target.isDirectory()) throw new IOException(strings[5] +
                                          target.getAbsolutePath());
    }
  }

  public void appendBytes(byte[] bytes, File target) throws IOException {
    this.appendBytes(bytes, 0, bytes.length, target);
  }

  /**
   * Opens the target in mode strings[1] and seeks to its current length, so each call appends.
   * Example: a 10-byte target plus len 4 becomes 14 bytes.
   */
  public void appendBytes(byte[] bytes,
                          int offset,
                          int len,
                          File target) throws IOException {
    RandomAccessFile access = new RandomAccessFile(target, strings[1]);
    access.seek(access.length());
    access.write(bytes, offset, len);
    access.close();
  }

  public void copyFiles(File[] sources, File target) throws IOException {
    int flag = guard;
    for(int i = 0; i < sources.length; ++i) {
      copyFile(sources[i], target);
      if(flag != 0) break;
    }
  }

  public void copyEnumeration(Enumeration e, File target) throws IOException {
    int flag = guard;
    while(e.hasMoreElements()) {
      copyFile((File) e.nextElement(), target);
      if(flag != 0) break;
    }
  }

  public void deleteContents(File dir) throws IOException {
    int flag = guard;
    // Null, missing or non-directory arguments are ignored without error.
    if((dir == null) || (!dir.exists()) || (!dir.isDirectory())) return;
    String path = dir.getAbsolutePath();
    String[] contents = dir.list();
    for(int i = 0; i < contents.length; ++i) {
      String file = contents[i];
      // Each child path is formed by concatenating the directory's absolute path and the child
      // name, with only an empty string between them.
      delete(new File((path + "") + file));
      if(flag != 0) break;
    }
  }

  public void copy(File source, File target) throws IOException {
    int flag = guard;
    // Copy errors raise an IOException whose message includes the source path.
    if((source == null) || (!source.exists())) throw new IOException(strings[11] +
                                                           source.getAbsolutePath() +
                                                           strings[10]);
    // Dispatch: a file onto a non-directory overwrites that target; a file into a directory keeps
    // its own name; a directory into a directory becomes a named subfolder. Any other combination
    // reaches the throw below.
    if(source.isFile() && !target.isDirectory()) {
      copyFileContents(source, target);
      if(flag != 0) {} else return;
    }
    if(source.isFile() && target.isDirectory()) {
      copyFileInto(source, target);
      if(flag != 0) {} else return;
    }
    if(source.isDirectory() && target.isDirectory()) {
      copyDirectoryTo(source, target);
      if(flag != 0) {} else return;
    }
    throw new IOException(strings[4] + source.getAbsolutePath() + strings[3] +
                      target.getAbsolutePath());
  }

  public void copyAllFiles(File[] sources, File target) throws IOException {
    int flag = guard;
    if(sources != null) {
      for(int i = 0; i < sources.length; ++i) {
        copy(sources[i], target);
        if(flag != 0) break;
      }
    }
  }

  public void copyAllEnumeration(Enumeration e,
                                 File target) throws IOException {
    int flag = guard;
    while(e.hasMoreElements()) {
      copy((File) e.nextElement(), target);
      if(flag != 0) break;
    }
  }

  public void copyDirectory(File source,
                            File target,
                            boolean rename) throws IOException {
    File newFolder;
    int flag = guard;
    // A null, missing or non-directory source returns silently. With rename true, the copy goes to
    // target/<source name>; with rename false, the contents land directly in target.
    if((source == null) || (!source.exists()) ||
       (!source.isDirectory())) return;
    newFolder = null;
    if(rename) newFolder = new File(target, source.getName());
    else {
      newFolder = target;
    }
    // The folder receives the source's timestamp only when this call creates it; an existing
    // folder keeps its own timestamp.
    if(!isExistingDirectory(newFolder)) {
      newFolder.mkdirs();
      copyTimestamp(source, newFolder);
    }
    File[] files = source.listFiles();
    if(files != null) {
      for(int i = 0; i < files.length; ++i) {
        File file = files[i];
        // Files are copied with their names kept, and subdirectories recurse with rename true. An
        // entry that is neither a file nor a directory, or a newFolder that is not a directory,
        // throws an IOException.
        if(!file.isFile() || !newFolder.isDirectory()) {}
        else {
          copyFileInto(file, newFolder);
          if(flag == 0) {
            continue;
          }
        }
        if(!file.isDirectory() || !newFolder.isDirectory()) {}
        else {
          copyDirectory(file, newFolder, true);
          if(flag == 0) {
            continue;
          }
        }
        throw new IOException(strings[4] + source.getAbsolutePath() +
                          strings[3] + target.getAbsolutePath());
      }
    }
  }

  public void deleteFiles(File[] files) throws IOException {
    int flag = guard;
    for(int i = 0; i < files.length; ++i) {
      delete(files[i]);
      if(flag != 0) break;
    }
  }

  public void deleteMatching(File dir,
                             String regex) throws Exception {
    int flag = guard;
    boolean error = false;
    // A null directory is replaced by File(""); if listFiles then returns null, nothing is deleted
    // and no error is raised.
    if(dir == null) dir = new File("");
    // The pattern is run through toRegex and compiled case-insensitively. Only regular files whose
    // names match are deleted; subdirectories are never entered.
    regex = toRegex(regex);
    File[] files = dir.listFiles();
    Regex matching = new Perl5RegexFactory().setCaseInsensetiveCompilation().
                         create(regex);
    if(files == null) return;
    for(int i = 0; i < files.length; ++i) {
      File file = files[i];
      if(!file.isFile() || !matching.matches(file.getName())) {}
      else {
        try {
          delete(file);
        } catch(IOException e) {
          // Failures are recorded so that the remaining files are still tried; afterwards a single
          // IOException naming the directory is thrown.
          error = true;
        }
      }
      if(flag != 0) break;
    }
    if(error) throw new IOException(strings[12] +
                          dir.getAbsolutePath());
  }

  public void delete(File file) throws IOException {
    int flag = guard;
    // Null or missing files are ignored. Each successful File.delete fires fireFileDeleted with
    // the absolute path, and each failed one throws an IOException carrying that path.
    if((file == null) || (!file.exists())) return;
    String path = file.getAbsolutePath();
    if(file.isFile()) {
      // With filterByAge on, a file that isWithinAge reports as younger than maxAgeDays is kept
      // and no error is raised.
      if(filterByAge && !isWithinAge(file, maxAgeDays)) return;
      if(file.delete()) {
        fireFileDeleted(path);
        if(flag == 0) return;
      }
      throw new IOException(strings[9] + path);
    }
    File[] files = file.listFiles();
    if(files != null) {
      for(int i = 0; i < files.length; ++i) {
        delete(files[i]);
        if(flag != 0) break;
      }
    }
    // Children are removed first, because File.delete cannot remove a non-empty directory. With
    // the age filter on, a directory that still holds kept files is left in place silently.
    if(!filterByAge || (file.listFiles().length == 0)) {
      if(file.delete()) {
        fireFileDeleted(path);
        if(flag == 0) return;
      }
      throw new IOException(strings[9] + path);
    }
  }

  public void move(File source, File target) throws IOException {
    // Listeners see the per-file copied and deleted events first, then one moved event with the
    // original source and target paths.
    moveFiles(new File[] {source}, target);
    fireFileMoved(source.getAbsolutePath(), target.getAbsolutePath());
  }

  public void moveFiles(File[] sources,
                        File target) throws IOException {
    // Every copy finishes before any deletion, so a copy failure throws before the sources are
    // touched. A null array throws strings[7], and so does a non-zero guard, even after copying
    // and deleting.
    if(sources != null) {
      copyAllFiles(sources, target);
      deleteFiles(sources);
      if(guard == 0) return;
    }
    throw new IOException(strings[7]);
  }

  public void moveEnumeration(Enumeration e,
                              File target) throws IOException {
    int flag = guard;
    // The enumeration is drained into an array first, because moveFiles needs the complete list
    // for its copy-then-delete sequence.
    Vector files = new Vector();
    while(e.hasMoreElements()) {
      files.add(e.nextElement());
      if(flag != 0) break;
    }
    File[] sources = new File[files.size()];
    for(int i = 0; i < files.size(); ++i) {
      sources[i] = (File) files.get(i);
      if(flag != 0) break;
    }
    moveFiles(sources, target);
  }

  public synchronized void removeListener(FileListener listener) {
    listeners.removeElement(listener);
  }

  public synchronized void setMaxAgeDays(int maxAgeDays) {
    this.maxAgeDays = maxAgeDays;
  }

  public synchronized void setFilterByAge(boolean filterByAge) {
    this.filterByAge = filterByAge;
  }

  protected void fireFileCopied(File source, File target) {
    int flag = guard;
    Vector targets = new Vector();
    FileCopiedEvent event =
    new FileCopiedEvent(this, source.getAbsolutePath(),
                        target.getAbsolutePath());
    Vector targets2;
    synchronized(this) {
      // The listener list is cloned under the lock and the callbacks run outside it, so a listener
      // that adds or removes listeners does not affect the current round.
      targets2 = (Vector) listeners.clone();
    }
    for(int i = 0; i < targets2.size(); ++i) {
      ((FileListener) targets2.elementAt(i)).onFileCopied(event);
      if(flag != 0) break;
    }
    // Only this fire method also increments guard, and only when Event.a is non-zero.
    if(Event.a == 0) return;
    flag = flag + 1;guard = flag;
  }

  protected void fireFileDeleted(String path) {
    int flag = guard;
    Vector targets = new Vector();
    FileDeletedEvent2 event = new FileDeletedEvent2(this, path);
    Vector targets2;
    synchronized(this) {
      targets2 = (Vector) listeners.clone();
    }
    for(int i = 0; i < targets2.size(); ++i) {
      ((FileListener) targets2.elementAt(i)).onFileDeleted(event);
      if(flag != 0) break;
    }
  }

  protected void fireFileMoved(String source, String target) {
    int flag = guard;
    Vector targets = new Vector();
    FileMovedEvent event = new FileMovedEvent(this, source, target);
    Vector targets2;
    synchronized(this) {
      targets2 = (Vector) listeners.clone();
    }
    for(int i = 0; i < targets2.size(); ++i) {
      ((FileListener) targets2.elementAt(i)).onFileMoved(event);
      if(flag != 0) break;
    }
  }

  private BufferedInputStream openInput(File file) throws IOException {
    FileInputStream in = new FileInputStream(file);
    return new BufferedInputStream(in);
  }

  private BufferedOutputStream openOutput(File file) throws IOException {
    FileOutputStream out = new FileOutputStream(file);
    return new BufferedOutputStream(out);
  }

  private static String escapeWildcards(String str) {
    int flag = guard;
    // The empty delimiter set makes the tokenizer return the whole string as a single token; an
    // empty input has no tokens and is returned as given.
    StringTokenizer tok = new StringTokenizer(str, "", true);
    if(!tok.hasMoreElements()) return str;
    StringBuffer sb = new StringBuffer();
    while(tok.hasMoreTokens()) {
      String next = tok.nextToken();
      if(next.equals("")) {
        sb.append(strings[0]);
        if(flag != 0) sb.append(next);
      } else {
        sb.append(next);
      }
      if(flag != 0) break;
    }
    return sb.toString();
  }

  private static String escapeRegexMeta(String str) {
    int flag = guard;
    StringTokenizer tok = new StringTokenizer(str, "", true);
    if(!tok.hasMoreElements()) return str;
    StringBuffer sb = new StringBuffer();
    while(tok.hasMoreTokens()) {
      String next = tok.nextToken();
      if(next.equals("")) {
        sb.append(strings[8]);
        if(flag != 0) sb.append(next);
      } else {
        sb.append(next);
      }
      if(flag != 0) break;
    }
    return sb.toString();
  }

  private static String toRegex(String str) {
    // Runs escapeRegexMeta before escapeWildcards, so the second pass sees the output of the
    // first; the result is compiled by deleteMatching.
    str = escapeRegexMeta(str);
    str = escapeWildcards(str);
    return str;
  }

  private void copyDirectoryTo(File source,
                               File target) throws IOException {
    // Always uses rename true, so a directory copied with copy lands in target/<source name>.
    copyDirectory(source, target, true);
  }

  private void copyTimestamp(File source,
                             File target) throws IOException {
    long modified = source.lastModified();
    target.setLastModified(modified);
  }

  private void copyFileInto(File source,
                            File target) throws IOException {
    File newFile = new File(target, source.getName());
    copyFileContents(source, newFile);
  }

  private void copyFileContents(File source,
                                File target) throws IOException {
    int flag = guard;
    // An existing read-only target is refused up front. A writable one is truncated and
    // overwritten, because FileOutputStream opens it without append.
    if(target.exists() && !target.canWrite()) throw new IOException(strings[2] +
                                                         target.getAbsolutePath());
    BufferedInputStream in = openInput(source);
    BufferedOutputStream out = openOutput(target);
    int c = -1;
    while((c = in.read()) != -1) {
      out.write(c);
      if(flag != 0) break;
    }
    out.flush();
    out.close();
    in.close();
    // The timestamp is copied only after the output is closed, so the preceding write cannot
    // change the modification time afterwards. The copied event fires last, once the target is
    // complete.
    copyTimestamp(source, target);
    fireFileCopied(source, target);
  }

  private boolean isExistingDirectory(File dir) {
    return dir.exists() && dir.isDirectory();
  }

  // True when the file was last modified at least the given number of days ago.
  private boolean isWithinAge(File file, int days) {
    // Example: days 30 and a file modified 10 days ago put the cutoff 20 days before the
    // modification time, so the method returns false and delete keeps the file.
    long lastModified = file.lastModified();
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(lastModified));
    Calendar cutoff = Calendar.getInstance();
    cutoff.add(Calendar.DAY_OF_YEAR, -days);
    return !cutoff.before(c);
  }

  private static final char YArray[] = {(char)89};
private static final char XArray[] = {(char)75,(char)121,(char)109,(char)38,(char)89};

private static final String strings[] = {
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars("")),
xorToString(xorToChars(""))};

/**
 * Only a one-character input is XORed with YArray[0]; other inputs are returned unchanged.
 */
private static char[] xorToChars(String in){
char[] out = in.toCharArray();
if(out.length == 1) out[0]^=(int)YArray[0];
return out;
}
  /**
   * XORs each character in place with XArray, cycling by index modulo its five entries, and
   * interns the result.
   */
  private static String xorToString(char[] in) {
char[] out = in;
for(int i=0;i<out.length;i++)
out[i]^=XArray[i%XArray.length];
  return new String(out).intern();
  }

}
