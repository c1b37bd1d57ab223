/*
 * Double-dispatch callbacks: each entry's accept calls the overload that matches its own concrete
 * type.
 */
package com.elrorio.inet.listing;

public interface EntryVisitor {

    void visit(FileEntry entry);

    void visit(DirectoryEntry entry);

    void visit(TimedFileEntry entry);

    void visit(TimedDirectoryEntry entry);

    void visit(RangedEntry entry);
}
