/*
 * Collects a WebDAV XML body in a StringBuilder and writes it to the writer only when sendData is
 * called, so nothing reaches the client before then. Callers build the tree by hand with opening
 * and closing elements, and no nesting is checked. With a null writer sendData does nothing, while
 * toString still gives the text.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Builds the XML body of a WebDAV answer and sends it to a writer at the end.
 */
public class XMLWriter {
    /** An element's start tag. */
    public static final int OPENING = 0;
    /** An element's end tag. */
    public static final int CLOSING = 1;
    /** An element without content. */
    public static final int NO_CONTENT = 2;

    private final StringBuilder buffer = new StringBuilder();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    public void writeElement(String namespace, String name, int type) {
        // A null or empty namespace leaves the name unprefixed; e.g. ("D", "href", OPENING)
        // appends "<D:href>" and a newline.
        String qualifiedName = namespace != null && namespace.length() > 0 ? namespace + ":" + name : name;
        switch (type) {
            case OPENING:
                buffer.append('<').append(qualifiedName).append(">\n");
                break;
            case CLOSING:
                buffer.append("</").append(qualifiedName).append(">\n");
                break;
            // Any type other than OPENING or CLOSING writes an empty element.
            default:
                buffer.append('<').append(qualifiedName).append("/>\n");
                break;
        }
    }

    public void writeProperty(String namespace, String name, String value) {
        writeElement(namespace, name, OPENING);
        writeText(value);
        buffer.append('\n');
        writeElement(namespace, name, CLOSING);
    }

    /** Writes text, its markup characters escaped. */
    public void writeText(String text) {
        // Null text writes nothing, so writeProperty with a null value gives an element holding
        // only a newline.
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '&': buffer.append("&amp;"); break;
                case '"': buffer.append("&quot;"); break;
                default: buffer.append(c);
            }
        }
    }

    /** Writes text as character data, as it is. */
    public void writeData(String data) {
        // A "]]>" in the data is split across two sections, e.g. "a]]>b" becomes
        // "<![CDATA[a]]]]><![CDATA[>b]]>".
        buffer.append("<![CDATA[").append(data.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
    }

    public void sendData() throws IOException {
        if (writer != null) {
            // The buffer is not cleared, so a second call writes the whole body again.
            writer.write(buffer.toString());
            writer.flush();
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
