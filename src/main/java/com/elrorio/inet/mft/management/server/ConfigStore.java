package com.elrorio.inet.mft.management.server;

import com.elrorio.util.TaggedProperties;

import java.io.IOException;

/** Where the web configuration server finds its web application and keeps its tagged texts and logo. */
public interface ConfigStore {

    String getName();

    String getPath();

    String getOwner();

    byte[] readBytes() throws IOException;

    void writeBytes(byte[] bytes) throws IOException;

    TaggedProperties[] getTaggedProperties();

    /**
     * Can fail with IOException since the texts are stored; the getter cannot.
     */
    void setTaggedProperties(TaggedProperties[] props) throws IOException;
}
