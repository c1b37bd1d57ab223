package com.elrorio.inet.connection;

/**
 * A request that the server answered with an unexpected or failing response; keeps both.
 */
public class UnexpectedResponseException extends ClientException {

    private final Message source;
    private final Message target;

    public UnexpectedResponseException(Message source, Message target) {
        // The response's string form is the message. A null response gives "null".
        this(String.valueOf(target), source, target);
    }

    public UnexpectedResponseException(String message, Message source, Message target) {
        super(message);
        // Source is the request and target the response.
        this.source = source;
        this.target = target;
    }

    /**
     * @return the request
     */
    public Message getSource() {
        return source;
    }

    /**
     * @return the response
     */
    public Message getTarget() {
        return target;
    }
}
