package com.elrorio.inet.ftp2;

/**
 * Receives the events of an FTP connection, one method a kind.
 * @see VisitorAdapter
 */
public interface EventVisitor {

    /**
     * Each event type calls back its own overload, so a new event type needs a method here and in
     * every implementation.
     */
    void visit(StatusEvent2 event);

    void visit(NoticeEvent event);

    void visit(ProgressEvent event);

    void visit(ConnectEvent event);

    void visit(ListEvent event);

    void visit(ResponseEvent event);

    void visit(DirectoryEvent event);

    void visit(TransferEvent event);

    void visit(UrlEvent event);

    void visit(MoveEvent event);

    void visit(CopyEvent event);

    void visit(LoginEvent event);

    void visit(RenameEvent event);

    void visit(ErrorEvent2 event);
}
