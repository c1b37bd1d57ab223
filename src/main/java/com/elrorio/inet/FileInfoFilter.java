package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 * The <code>FileInfoFilter</code> class and
 * its subclasses process an array of <code>FileInfo</code> objects.
 * <p>
 * The following example shows how to create
 * a <code>FileInfoFilter</code> and apply it to an array of <code>FileInfo</code> objects (
 * <code>files</code>):
 * <p>
 * <blockquote>
 * <pre>
 * FileInfoFilter&nbsp;ffi&nbsp;=&nbsp;new&nbsp;FileInfoFilter();
 * FileInfo[]&nbsp;filteredFiles&nbsp;=&nbsp;ffi.filter(files);
 * </pre>
 * </blockquote>
 * <p>
 * FileInfoFilters may be linked to allow data to be filtered
 * in stages.
 *
 */

public class FileInfoFilter {

  private FileInfoFilter next;

  public FileInfoFilter(FileInfoFilter f) {
    setNext(f);
  }

  public FileInfoFilter() {
  }

  public FileInfoFilter getNext() {
    return next;
  }

  public void setNext(FileInfoFilter f) {
    next = f;
  }

  /**
   * Applies this filter and then, if one is linked, the next filter
   * to an array of <code>FileInfo</code> objects.
   */
  public FileInfo[] filter(FileInfo f[]) {
    f = applyFilter(f);
    return next != null ? next.filter(f) : f;
  }

  /**
   * Implements the filtering of this filter alone, without the linked
   * filters. The default implementation returns the array unchanged.
   */
  protected FileInfo[] applyFilter(FileInfo f[]) {
    return f;
  }
}
