package com.elrorio.inet.ftp2;

/**
 * Contains information about a directory changing type of event.
 * 
 * @see com.elrorio.inet.ftp2.Ftp
 */
public class DirectoryEvent extends FtpEvent {
    
    /** Directory path */
    private String path;

    public DirectoryEvent(Object origin, String path) {
        super(origin);
        this.path = path;
    }

    /**
     * Returns the path of the changed directory.
     * @return String Directory path.
     */
    public String getPath() {
        return path;
    }
    
    public void accept(com.elrorio.inet.ftp2.EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }
    
}
