package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * A {@link DiskFileItem} that automatically injects a {@link MonitoredOutputStream} in calls to
 * getOutputStream. This set up allows an {@link OutputStreamListener} to be notified of transfer progress.
 * 
 */

public class MonitoredDiskFileItem extends DiskFileItem {

    MonitoredOutputStream out;
    OutputStreamListener listener;

    public MonitoredDiskFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
                                 int sizeThreshold, File repository, OutputStreamListener listener) {
        super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
        this.listener = listener;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (out == null) {
            OutputStream os = super.getOutputStream();
            out = new MonitoredOutputStream(os, listener);
        }
        return out;
    }
    
}
