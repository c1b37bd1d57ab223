package com.elrorio.inet.ftp2;

/**
 * A line of the transfer dialogue: a reply of the server, or the name of a file moved.
 */
public class TransferEvent extends FtpEvent {

    private final String text;

    public TransferEvent(Object origin, String text) {
        super(origin);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * A null visitor is ignored, so an event may be handed round with no visitor set.
     */
    public void accept(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
