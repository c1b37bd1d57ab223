/*
 * Request asking handlers for a named domain's image by image name. A handler answers through
 * setImageData, and fire returns the request so the caller can read the bytes.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

/**
 * Asks the web service of a domain for one of the domain's images (its logo and icons).
 */
public class GetDomainImageRequest extends Request {
    private final String domainName;
    private final String imageName;
    /**
     * Stays null when no handler supplies the image.
     */
    private byte[] imageData;

    public GetDomainImageRequest(EventContext context, String domainName, String imageName) {
        super(context);
        this.domainName = domainName;
        this.imageName = imageName;
    }

    public GetDomainImageRequest fire() {
        iterateHandlers();
        return this;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getImageName() {
        return imageName;
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Storing the data also marks the request handled, which is how a handler records that it
     * answered, even when it passes null.
     */
    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
        setHandled();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainImageRequest request);
    }
}
