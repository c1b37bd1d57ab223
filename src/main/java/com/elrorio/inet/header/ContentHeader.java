package com.elrorio.inet.header;

import com.elrorio.inet.Parameter;
import com.elrorio.inet.ParameterList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.Event;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Models a header with a name, a value and a list of parameters ("fields").
 * Each field consists of an attribute name and a value.
 */
public class ContentHeader implements HeaderValue, Serializable {

    protected String name;
    protected String value;
    private Vector fields = null;
    private boolean foldingEnabled = true;
    private boolean folded = false;
    private static final byte[] SEPARATOR = new byte[]{59};        //semicolon

    /**
     * Creates new header with no content
     */
    public ContentHeader() throws CookieException {
        this("", "", strings[2]);
    }

    /**
     * Creates new default content header
     * @param name Name of the header.
     * @param value Value of the header.
     */
    public ContentHeader(String name, String value) throws CookieException {
        this(name, value, strings[2]);
    }

    /**
     * Creates new default content header
     * @param name Name of the header.
     * @param value Value of the header.
     * @param encoding A preferred header encoding.
     */
    public ContentHeader(String name, String value, String encoding) throws CookieException {
        this.name = name;
        this.value = value;
        fields = new Vector();

        try {
            this.value = buildValue(name, value, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new CookieException(strings[0]
                    + encoding);
        }
    }

    public ContentHeader(byte[] array) throws CookieException {
        this();
        parseBytes(array);
    }

    private String buildValue(String name, String value, String encoding) throws UnsupportedEncodingException {
        int z = MimeEntity.instanceCount;
        if (name.equalsIgnoreCase(strings[14]) ||
                name.equalsIgnoreCase(strings[13]) ||
                name.equalsIgnoreCase(strings[15]))
            return value;
        else if (name.equalsIgnoreCase(strings[18]) ||
                name.equalsIgnoreCase(strings[16]) ||
                name.equalsIgnoreCase(strings[17]) ||
                name.equalsIgnoreCase(strings[12])) {
            ParameterList fieldValue = new ParameterList(value);
            Enumeration fields = fieldValue.elements();
            StringBuffer sb = new StringBuffer();
            int i = 0;
            Parameter field;
            String pname;
            String pvalue;
            while (fields.hasMoreElements()) {
                i++;
                StringBuffer sb2 = null;
                field = (Parameter) fields.nextElement();
                pname = field.getName();
                pvalue = field.getValue();
                if (i != 1)
                    sb.append(strings[20]);
                if (pname == null || pname.trim().length() == 0) {
                    sb.append(pvalue);
                    if (z == 0)
                        continue;
                }

                sb2 = new StringBuffer();
                pname = pname.trim();
                pvalue = pvalue.trim();

                if (pname.startsWith("") &&
                        pname.endsWith("")) {
                    sb2.append("");
                    sb2.append(encodeText(pname.substring(1, pname.length() - 1), encoding, 0));
                    sb2.append("");
                    if (z != 0) {
                        sb2.append(encodeText(pname, encoding, 0));
                    }
                } else sb2.append(encodeText(pname, encoding, 0));
                sb2.append(strings[19]
                        + pvalue + "");
                sb.append(sb2.toString());
                if (z != 0)
                    break;
            }

            return sb.toString();
        } else return encodeText(value, encoding, name.length() + 2);
    }

    private String encodeText(
            String text,
            String encoding,
            int offset) throws UnsupportedEncodingException {
        if (text == null) text = "";
        return HeaderCodec.encodeText(text, encoding, offset);
    }

    /**
     * Initializes the ContentHeader from the bytes in bs.
     * @param bs The byte array containing the header
     * @throws CookieException if the operation fails
     */
    protected void parseBytes(byte[] bs) throws CookieException {
        parse(new ByteBuffer(bs));
    }

    /***
     * Initializes the ContentHeader from the contents of bb.
     * @param bb The ByteBuffer containing the header
     * @throws CookieException if the operation fails
     */
    protected void parse(ByteBuffer bb) throws CookieException {
        int z = MimeEntity.instanceCount;
        String s = unfold(bb.toString());
        ByteBuffer buf = new ByteBuffer(s.getBytes());
        try {
            int pos = buf.indexOf((byte) 58); //colon
            ByteBuffer nameBb = buf.getBuffer(0, pos);
            ByteBuffer nextBb = buf.getBuffer(pos + 1);
            if (nextBb.startsWith(" ", strings[6]))
                nextBb = nextBb.getBuffer(1);

            name = nameBb.toString(strings[6]);

            if ((name.toLowerCase().startsWith
                    (strings[9])) ||
                    (name.toLowerCase().startsWith(strings[5]))) {
                ByteBufferTokenizer bbt = new ByteBufferTokenizer(nextBb, SEPARATOR);
                value = bbt.nextToken().toString(strings[6]);

                while (bbt.hasMoreElements()) {
                    ByteBuffer field = bbt.nextToken();
                    if (field.toString().trim().length() == 0) break;
                    HeaderParameter headerParameter = new HeaderParameter();
                    headerParameter.parse(field);
                    addField(headerParameter);
                    if (z != 0) {
                        Event.counter++;
                        break;
                    }
                }
                if (z == 0) {
                    return;
                }
            }
            value = nextBb.toString(strings[6]);

        } catch (UnsupportedEncodingException e) {
            throw new CookieException(strings[8]);
        } catch (Exception e) {
            throw new CookieException(strings[7]
                    + e, e);
        }
    }

    /**
     * Retrieves the name of the header.
     * @return the name of the header
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves the value of the header with double quotes removed.
     * @return The value of the header.
     */
    public String getQuotedValue() {
        return MimeEntity.removeChar(getValue(), '"');
    }

    /**
     * Retrieves the value of the header, with encoded parts decoded.
     * @return The value of the header.
     */
    public String getValue() {
        int z = MimeEntity.instanceCount;
        if (!name.toLowerCase().equals
                (strings[9])) {
            if (!name.toLowerCase().equals
                    (strings[5])) {
                if (value.indexOf(strings[11])
                        == -1)
                    return value;
                StringBuffer sb = new StringBuffer();

                try {
                    int encodedStartIndex;
                    int encodedEndIndex;
                    int encodedCharsetIndex = -1;
                    int encodedEncodingIndex = -1;
                    int index = 0;
                    do {
                        encodedStartIndex = value.indexOf(strings[11], index);
                        if (encodedStartIndex == -1) {
                            sb.append(value.substring(index));
                            if (z == 0) break;
                        }

                        encodedEndIndex = value.indexOf(strings[10], encodedStartIndex);
                        if (encodedEndIndex == -1) {
                            sb.append(value.substring(index));
                            if (z == 0) break;
                        }
                        encodedEndIndex += 2;

                        if (encodedStartIndex > index) {
                            String nonEncoded = value.substring(index, encodedStartIndex);
                            if (nonEncoded.trim().length() != 0)
                                sb.append(nonEncoded);
                        }
                        index = encodedEndIndex;

                        sb.append(HeaderCodec.decodeWord(value.substring(encodedStartIndex, encodedEndIndex)));
                    }
                    while (z == 0);
                } catch (Exception e) {                   //silently ignored
                }
                return sb.toString();
            }
        }
        return value;
    }

    /**
     * Sets the name of the header
     * @param name The name of the header
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the value of the header.
     * @param value The value of the header
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Adds a HeaderParameter to the header
     * @param param The field to be added to the header
     */
    public void addField(HeaderParameter param) {
        int z = MimeEntity.instanceCount;
        int index = -1;
        HeaderParameter headerParameter;

        int i = 0;
        do {
            if (i < fields.size()) {
                headerParameter = (HeaderParameter) fields.elementAt(i);
                if (headerParameter.name.toLowerCase().equals
                        (param.name.toLowerCase())) {
                    index = i;
                }
                i++;
            } else {
                break;
            }
        } while (z == 0);

        if (index != -1) {              //field already exists?
            fields.set(index, param);   //then update it
            if (z == 0) {
                return;
            }
        }
        fields.add(param);
    }

    /**
     * Sets a named extension as part of the header.
     * @param name The name of the extension.
     * @param value The extension's value.
     */
    public void setField(String name, String value) throws CookieException {
        addField(new HeaderParameter(name, value));
    }

    /**
     * Removes a HeaderParameter from the header.
     * @param index The index of the HeaderParameter to be removed.
     */
    public void removeField(int index) {
        fields.removeElementAt(index);
    }

    /**
     * Retrieves the named extension.
     * @param name The name of the extension.
     * @return The extension if it exists; null otherwise
     */
    public HeaderParameter getField(String name) {
        int z = MimeEntity.instanceCount;
        HeaderParameter param;

        int i = 0;
        do {
            if (i < fields.size()) {
                param = (HeaderParameter) fields.elementAt(i);
                if (param.name.toLowerCase().equals(name.toLowerCase())) {
                    return param;
                }
                i++;
            } else {
                break;
            }
        } while (z == 0);
        return null;
    }

    /**
     * Returns an Enumeration of the HeaderParameters that the header contains
     * @return An Enumeration of the HeaderParameters that the header contains
     */
    public Enumeration getFields() {
        return fields.elements();
    }

    /**
     * Returns a string representation of the header
     * @return A string representation of the header
     */
    @Override
    public String toString() {
        int z = MimeEntity.instanceCount;
        StringBuffer sb = new StringBuffer(name);
        sb.append(strings[3]);

        sb.append(value);
        int i = 0;
        for (; i < fields.size(); i++) {
            sb.append(strings[4]);
            sb.append(((HeaderParameter) fields.elementAt(i)).toString());
            if (z != 0) break;
        }
        return fold(sb.toString());
    }

    /**
     * Breaks a long header string into several lines
     * @param text The text to be formatted in the header format
     * @return The text in the header format
     */
    protected String fold(String text) {
        int z = MimeEntity.instanceCount;
        if (!foldingEnabled) return text;
        int basicLen = 75;
        if (text.length() <= basicLen || folded)
            return text;
        StringBuffer tempbuffer = new StringBuffer();
        String tempbub = null;
        String name = text;
        String value;
        int valueStart, temp;
        int n = 0;
        temp = name.indexOf("");
        valueStart = (temp + 1);
        value = name.substring(0, valueStart);
        name = name.substring(valueStart);
        tempbuffer.append(value);

        int cursor;
        while (true) {
            cursor = name.lastIndexOf(" ", basicLen);
            if (cursor <= 0) {
                try {
                    do {
                        int chunkLen;
                        if (n == 0) {
                            chunkLen = basicLen - value.length();
                            if (z != 0)
                                chunkLen = basicLen;
                        } else chunkLen = basicLen;
                        value = name.substring(0, chunkLen);
                        name = name.substring(chunkLen);     //chop off the next chunkLen characters
                        if (n == 0) {
                            n++;
                            tempbuffer.append(value);
                            if (z != 0)
                                tempbuffer.append(" " + value);
                        } else tempbuffer.append(" " + value); //folding

                        if (name.length() <= basicLen)
                            break;
                        tempbuffer.append(strings[1]);   //we still have more than basicLen characters to do
                    }
                    while (z == 0);
                    tempbuffer.append(strings[21] + name);        //last part will be shorter than basicLen
                    break;
                } catch (IndexOutOfBoundsException ioobe) {
                    tempbuffer.append(name + strings[1]);
                    if (z == 0)
                        break;
                }
            }
            value = name.substring(0, cursor);
            name = name.substring(cursor);

            if (n == 0) {
                n++;
                tempbuffer.append(value);
                if (z != 0)
                    tempbuffer.append(" " + value);
            } else tempbuffer.append(" " + value);

            if (name.length() > basicLen) {               //we still have more than basicLen characters to do
                tempbuffer.append(strings[1]);
                if (z == 0)
                    continue;
            }
            tempbuffer.append(strings[21] + name);            //last part will be shorter than basicLen
            break;
        }

        folded = true;
        return tempbuffer.toString();
    }

    /**
     * Joins the lines of a folded header string back into one line
     * @param text Text to be formatted in the header format
     * @return Text in the header format
     */
    protected String unfold(String text) {
        int z = MimeEntity.instanceCount;
        StringBuffer resultText = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(text, strings[1]);

        boolean isFirstToken = true;
        while (tokenizer.hasMoreElements()) {
            String next = (String) tokenizer.nextElement();
            next = next.trim();
            if (isFirstToken) {
                resultText.append(next);
                if (z != 0)
                    resultText.append(" " + next);
                isFirstToken = false;
            } else {
                resultText.append(" " + next);
            }
            if (z != 0) break;
        }

        return resultText.toString();
    }

    /**
     * Returns true if folding is enabled. Folding specifies the way header strings are displayed. A value of true is best for general use.
     * @return true if folding is enabled; false otherwise
     */
    public boolean isFoldingEnabled() {
        return foldingEnabled;
    }

    /**
     * Sets the folding capability of the ContentHeader. If set to true long lines will be broken into different lines to improve readability.
     * The default is true. A flag of true is best for general use.
     * @param enableFolding true if folding is enabled; false otherwise.
     */
    public void setFoldingEnabled(boolean enableFolding) {
        this.foldingEnabled = enableFolding;
    }

    /**
     * Returns true if this header has a name (non-empty name string)
     * @return true if this header has a name (non-empty name string)
     */
    public boolean hasName() {
        return name != null && name.trim().length() > 0;
    }

    /**
     * Converts a string to a char array, applying the single-character key to strings shorter than two characters.
     * @param s A String that will be converted to a char array.
     * @return The char array.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 96);
        return chars;
    }

    /**
     * Decodes the chars with a repeating five-value XOR key.
     * @param chars A char array that will be decoded and converted to a String.
     * @return The decoded, interned String.
     */
    private static String xorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^
                    ((i % 5 == 0) ? 120 :
                            (i % 5 == 1) ? 78 :
                                    (i % 5 == 2) ? 54 :
                                            (i % 5 == 3) ? 51 : 96));
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
    };
}
