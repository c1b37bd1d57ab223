/*
 * Adapts SAX parsing callbacks to a Builder: element starts, character data and element ends are
 * forwarded as dataStart, data and dataEnd. Starts carry the local name and a map of attributes
 * keyed by upper-cased qualified name. Any exception from the builder is wrapped in SAXException,
 * which stops the parse. After parsing, isCompleted and getResult report the builder's state.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXBuilder extends DefaultHandler {

    private final Builder builder;

    public SAXBuilder(Builder builder) {
        Assert.notNull(builder);
        this.builder = builder;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            // SAX may pass an empty localName when the parser is not namespace-aware, so builders
            // that match by name depend on how the parser is configured.
            builder.dataStart(localName, convertAttributes(attributes));
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            // SAX may split one text node over several characters calls, so builders can receive
            // data in pieces.
            builder.data(new String(ch, start, length));
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            builder.dataEnd(localName);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    public boolean isCompleted() {
        return builder.isCompleted();
    }

    public Object getResult() {
        return builder.getResult();
    }

    private Map convertAttributes(Attributes attributes) {
        boolean flag = BuilderFinder.FindException.flowFlag;
        Map result = new HashMap();

        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            // Upper-cased keys let AttributeFinder match attribute names regardless of case; e.g.
            // qName "Type" is stored under "TYPE", and names that differ only in case keep the
            // last value.
            result.put(attributes.getQName(i).toUpperCase(), attributes.getValue(i));
            if (flag) {
                break;
            }
        }

        return result;
    }

}
