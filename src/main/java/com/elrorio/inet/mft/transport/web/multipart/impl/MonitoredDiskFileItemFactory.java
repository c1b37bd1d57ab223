package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * Makes the items of an upload {@link MonitoredDiskFileItem}s, so that a listener follows the
 * progress of writing them.
 */
public class MonitoredDiskFileItemFactory extends DiskFileItemFactory {
    private final OutputStreamListener listener;

    public MonitoredDiskFileItemFactory(OutputStreamListener listener) {
        // One listener serves every item this factory makes, so it follows all files of an upload.
        this.listener = listener;
    }

    @Override
    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        // The threshold and repository are read when each item is made, so changing them affects
        // only later items.
        return new MonitoredDiskFileItem(fieldName, contentType, isFormField, fileName, getSizeThreshold(),
                getRepository(), listener);
    }
}
