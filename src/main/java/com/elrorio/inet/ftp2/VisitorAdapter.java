package com.elrorio.inet.ftp2;

/**
 * Adapter for EventVisitor implementations. Provides empty methods for each
 * class which implements FtpEvent's visitor pattern, so that classes which
 * extend this class only need to implement the methods they require.
 * 
 * @see com.elrorio.inet.ftp2.StatusEvent2
 * @see com.elrorio.inet.ftp2.NoticeEvent
 * @see com.elrorio.inet.ftp2.ProgressEvent
 * @see com.elrorio.inet.ftp2.ConnectEvent
 * @see com.elrorio.inet.ftp2.ListEvent
 * @see com.elrorio.inet.ftp2.ResponseEvent
 * @see com.elrorio.inet.ftp2.DirectoryEvent
 * @see com.elrorio.inet.ftp2.TransferEvent
 * @see com.elrorio.inet.ftp2.UrlEvent
 * @see com.elrorio.inet.ftp2.MoveEvent
 * @see com.elrorio.inet.ftp2.CopyEvent
 * @see com.elrorio.inet.ftp2.LoginEvent
 * @see com.elrorio.inet.ftp2.RenameEvent
 */
public class VisitorAdapter implements EventVisitor {
    public void visit(StatusEvent2 event) {}
    
    public void visit(NoticeEvent event) {}
    
    public void visit(ProgressEvent event) {}
    
    public void visit(ConnectEvent event) {}
    
    public void visit(ListEvent event) {}
    
    public void visit(ResponseEvent event) {}
    
    public void visit(DirectoryEvent event) {}
    
    public void visit(TransferEvent event) {}
    
    public void visit(UrlEvent event) {}
    
    public void visit(MoveEvent event) {}
    
    public void visit(CopyEvent event) {}
    
    public void visit(LoginEvent event) {}
    
    public void visit(RenameEvent event) {}
    
    public void visit(ErrorEvent2 event) {}
  
}
