/*
 * Performs a plain GET on the configured url when the action runs, treating status 400 and above
 * as failure. The response body is read and discarded, and the status line becomes the result
 * message.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a URL (HTTP GET); fails when the server answers with an error status.
 */
public class HttpRequestAction extends AbstractAction {

    private static final String DESCRIPTION = "Requests a URL";

    private static final PropertyDescriptor[] DESCRIPTORS = {
        new PropertyDescriptor("url", true),
        LOG_ACTION_DESCRIPTOR
    };

    private String url;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    protected void execute() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request; for example a 404 gives status 404 and an
            // IOException naming url, code and message.
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException(url + ": " + status + " " + connection.getResponseMessage());
            }
            // Only reached for statuses below 400; the bytes read are not kept anywhere.
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // the answer is read to its end and dropped
                }
            } finally {
                in.close();
            }
            // Set only after the body was fully read, so a read failure leaves no result message.
            resultMessage = url + ": " + status + " " + connection.getResponseMessage();
        } finally {
            // Runs even when the status check throws, releasing the connection.
            connection.disconnect();
        }
    }
}
