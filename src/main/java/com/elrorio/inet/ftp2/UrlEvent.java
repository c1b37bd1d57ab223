package com.elrorio.inet.ftp2;

/**
 *  UrlEvent which encapsulates an url.
 * 
 * @see com.elrorio.inet.ftp2.Ftp
 */
public class UrlEvent extends FtpEvent {
    
    /** Contains the url of the Ftp hosts */
    private String url;
    
    /** 
     * Create a UrlEvent.
     * @param origin Object source of the event.
     * @param url String Url for which the event will be fired.
     */
    public UrlEvent(Object origin, String url) {
        super(origin);
        this.url = url;
    }
    
    /**
     *  Returns the url.
     * @return String Url contained in the event.
     */
    public String getUrl() {
        return url;
    }
    
    public void accept(EventVisitor visitor) {
        if (visitor != null) {
          visitor.visit(this);
        }
    }     

}
