package com.elrorio.inet;

import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.header.FileMimeEntity;
import com.elrorio.inet.header.HeaderParameter;
import com.elrorio.inet.header.MimeEntity;
import com.elrorio.util.event.Event;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A MIME message with headers, a body and attached file parts.
 */
public class MimePart extends MimeEntity {
    private static final SimpleDateFormat dateFormat;
    private static final DecimalFormat offsetFormat;
    private static final TimeZone timeZone;
    private static final String emptyValue = "";
    public static int flag;
    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),};

    static {
        dateFormat = new SimpleDateFormat(decodeString(stringToChars("")), Locale.ENGLISH);
        offsetFormat = new DecimalFormat(decodeString(stringToChars("")));
        timeZone = TimeZone.getDefault();
    }


    /**
     * Constructs a MimePart object with the default headers.
     */
    public MimePart() throws CookieException {
        super();
        int i = flag;

        addHeader(new ContentHeader(MimePart.strings[13], formatTimestamp()));
        addHeader(new ContentHeader(MimePart.strings[36], MimePart.strings[31]));
        addHeader(new ContentHeader(MimePart.strings[32], generateBoundary()));
        addHeader(new ContentHeader(MimePart.strings[18], MimePart.strings[34]));

        ContentHeader contentType = new ContentHeader(MimePart.strings[2], MimePart.strings[33]);
        contentType.addField(new HeaderParameter(MimePart.strings[30], MimePart.strings[35]));
        addHeader(contentType);

        if (Event.counter != 0) {
            i++;
            flag = i;
        }
    }

    /**
     * Constructs a MimePart object.
     *
     * @param fromAddress the sender's e-mail address
     * @param fileName    the file name
     */
    public MimePart(String fromAddress, String fileName) throws CookieException {
        this();
        addHeader(new ContentHeader(MimePart.strings[0], fromAddress));
        addHeader(new ContentHeader(MimePart.strings[1], fileName));
    }

    /**
     * Constructs a MimePart object.
     *
     * @param fromAddress the sender's e-mail address
     * @param fileName    the file name
     * @param subject     the message subject
     * @param body        the message body
     */
    public MimePart(String fromAddress, String fileName, String subject, String body) throws CookieException {
        this();
        addHeader(new ContentHeader(MimePart.strings[0], fromAddress));
        addHeader(new ContentHeader(MimePart.strings[1], fileName));
        addHeader(new ContentHeader(MimePart.strings[20], subject));
        setDefaultText(body);
    }

    /**
     * Constructs a MimePart object from the message source.
     *
     * @param message the message source in the MIME message format
     * @throws CookieException if an error occurs
     */
    public MimePart(byte[] message) throws CookieException {
        super(message);
    }

    /**
     * Serializes this message to an array of bytes, leaving out the encoding header if one is set.
     *
     * @return array of bytes containing this message
     * @throws CookieException if an error occurs
     */
    @Override
    public byte[] serialize() throws CookieException {
        if (getHeader(MimePart.strings[29]) != null) {
            MimeEntity entity = new MimeEntity(super.serialize());
            entity.removeHeader(MimePart.strings[29]);
            return entity.serialize();
        }
        return super.serialize();
    }

    /**
     * Sets the header read by {@link #getContentType()}, with the given parameter value or a default one if it is null.
     *
     * @param attachName the header value
     * @param boundary   the parameter value, or null for the default
     * @throws CookieException if an error occurs
     */
    public void setHeader(String attachName, String boundary) throws CookieException {
        ContentHeader contentType = new ContentHeader(MimePart.strings[2], attachName);
        if (boundary == null) {
            contentType.addField(new HeaderParameter(MimePart.strings[30], MimePart.strings[35]));
            if (flag == 0) {
                setHeader(contentType);
                return;
            }
        }
        contentType.addField(new HeaderParameter(MimePart.strings[30], boundary));
        setHeader(contentType);
    }

    /**
     * Sets the media type.
     *
     * @param media the media type
     * @throws CookieException if an error occurs
     */
    @Override
    public void setContentType(String media) throws CookieException {
        setHeader(media, null);
    }

    /**
     * Gets the media type of the message body.
     *
     * @return the header value, or null if it is not set
     */
    @Override
    public String getContentType() {
        ContentHeader h1 = getHeader(MimePart.strings[2]);
        if (h1 == null) {
            return null;
        }
        return h1.getQuotedValue();
    }

    /**
     * Attaches the specified file to this message.
     *
     * @param file the file to be attached to the message
     */
    public void addPart(FileMimeEntity file) throws CookieException {
        addPart(file, true);
    }

    /**
     * Attaches the specified file to this message.
     *
     * @param file       the file to be attached to the message
     * @param makeUpHead true if the current content should first be moved into a part of its own, false otherwise
     */
    public void addPart(FileMimeEntity file, boolean makeUpHead) throws CookieException
    {
        try {
            if (makeUpHead) {
                if (!getParts().hasMoreElements()) {
                    ContentHeader contentType = getHeader(MimePart.strings[2]);
                    ContentHeader cte = getHeader(MimePart.strings[18]);

                    MimeEntity body = new MimeEntity();
                    body.addHeader(contentType);
                    body.addHeader(cte);
                    body.setBody(getDecodedBody());
                    addPart(body);
                }

                setBody(MimePart.strings[16].getBytes(MimePart.strings[15]));
            }
            addPart((MimeEntity) file);
        }
        catch (UnsupportedEncodingException e) {
            throw new CookieException(MimePart.strings[17]);
        }
    }

    /**
     * Gets an enumerator to step through each parsed attachment object.
     *
     * @return an enumeration of the file parts found in the message
     */
    public Enumeration getParts2() throws CookieException {
        synchronized (this) {
            return collectParts(this).elements();
        }
    }

    private Vector collectParts(MimeEntity entity) throws CookieException {
        int i = flag;
        Enumeration parts = entity.getParts();

        Vector partList = new Vector();
        if (parts.hasMoreElements()) {
            do {
                if (!parts.hasMoreElements()) {
                    return partList;
                }

                FileMimeEntity part = parsePart((MimeEntity) parts.nextElement());
                if (part != null) {
                    partList.add(part);
                }
            }
            while (i == 0);
        }

        FileMimeEntity part = parsePart(entity);
        if (part != null) {
            partList.add(part);
        }

        return partList;
    }

    private FileMimeEntity parsePart(MimeEntity part) throws CookieException {
        int i = flag;
        ContentHeader attachHeader = part.getHeader(MimePart.strings[2]);

        if (attachHeader != null) {
            String type = attachHeader.getQuotedValue().toLowerCase();

            if (type.equals(MimePart.strings[6])) {
                Enumeration parts = part.getParts();

                while (parts.hasMoreElements()) {
                    MimeEntity subpart = (MimeEntity) parts.nextElement();
                    ContentHeader ct = subpart.getHeader(MimePart.strings[2]);
                    ContentHeader cd = subpart.getHeader(MimePart.strings[3]);

                    if (ct != null && !ct.getQuotedValue().toLowerCase().equals(MimePart.strings[5])) {
                        HeaderParameter name = null;
                        String namev = null;

                        if (cd != null) {
                            name = cd.getField(MimePart.strings[8]);
                        }
                        if (name != null) {
                            namev = name.getQuotedValue();
                        } else {
                            name = ct.getField(MimePart.strings[12]);
                            if (name != null) {
                                namev = name.getQuotedValue();
                            }
                        }
                        byte[] decoded = subpart.getDecodedBody();

                        if (namev != null) {
                            return new FileMimeEntity(namev, decoded);
                        }
                        return new FileMimeEntity(decoded);
                    }

                    if (i != 0) {
                        break;
                    }

                }
                if (i == 0) {
                    ContentHeader cd = part.getHeader(MimePart.strings[3]);
                    if ((cd == null) ||
                            (!cd.getQuotedValue().toLowerCase().equals(MimePart.strings[11])) &&
                                    (!cd.getQuotedValue().toLowerCase().equals(MimePart.strings[10]) ||
                                            (cd.getField(MimePart.strings[8]) == null))) {
                        return null;
                    }
                    return new FileMimeEntity(part);
                }
            }

            if (type.equals(MimePart.strings[7])) {
                return new FileMimeEntity(part);
            }
            if (type.equals(MimePart.strings[9]) ||
                    (type.startsWith(MimePart.strings[4])) && (attachHeader.getField(MimePart.strings[12]) != null)) {
                return new FileMimeEntity(part);
            }
        }
        ContentHeader contentDisposition = part.getHeader(MimePart.strings[3]);
        if (contentDisposition != null &&
                (contentDisposition.getQuotedValue().toLowerCase().equals(MimePart.strings[11]) ||
                        (contentDisposition.getQuotedValue().toLowerCase().equals(MimePart.strings[10]) && contentDisposition.getField(MimePart.strings[8]) != null))) {
            return new FileMimeEntity(part);
        }

        return null;
    }

    /**
     * Removes all the headers of this message.
     */
    public void clearHeaders() {
        synchronized (this) {
            modified = true;
            headers.clear();
            headerIndex.clear();
        }
    }

    /**
     * Sets the message file name in the MIME header.
     *
     * @param fileName the message file name
     * @throws CookieException if an error occurs
     */
    public void setFileName(String fileName) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[1], fileName));
    }

    /**
     * Sets the message file name in the MIME header.
     *
     * @param fileName the message file name
     * @param charset  file name character set
     * @throws CookieException if an error occurs
     */
    public void setFileNameWithCharset(String fileName, String charset) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[1], fileName, charset));
    }

    /**
     * Sets the sender's e-mail address header in the MIME message.
     *
     * @param fromAddress the sender's e-mail address
     * @throws CookieException if an error occurs
     */
    public void setFrom(String fromAddress) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[0], fromAddress));
    }

    /**
     * Sets the sender's name associated with the e-mail address header in the MIME message.
     *
     * @param fromAddress the sender's e-mail address
     * @param name        the sender's name
     * @throws CookieException if an error occurs
     */
    public void setFromWithName(String fromAddress, String name) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[0], fromAddress, name));
    }

    /**
     * Sets the header read by {@link #getBcc()}.
     *
     * @param fromAddresses the e-mail address(es)
     * @throws CookieException if an error occurs
     */
    public void indexOfHeader(String fromAddresses) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[19], fromAddresses));
    }

    /**
     * Sets the Bcc field of the message.
     *
     * @param bccAddresses the Bcc e-mail address
     * @param name         the destination name(s)
     * @throws CookieException if an error occurs
     */
    public void setBccWithName(String bccAddresses, String name) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[19], bccAddresses, name));
    }

    /**
     * Sets the encoding type.
     *
     * @param encoding the encoding
     * @throws CookieException if an error occurs
     */
    public void setEncoding(String encoding) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[29], encoding));
    }

    /**
     * Sets the content ID.
     *
     * @param id     the content ID
     * @param domain the domain name for the ID
     * @throws CookieException if an error occurs
     */
    public void setContentId(String id, String domain) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[14], id, domain));
    }

    /**
     * Sets the content ID.
     *
     * @param id the content ID
     * @throws CookieException if an error occurs
     */
    public void setContentId(String id) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[14], id));
    }

    /**
     * Sets the message subject in the MIME header.
     *
     * @param subject the message subject
     * @throws CookieException if an error occurs
     */
    public void setSubject(String subject) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[20], subject));
    }

    /**
     * Sets the message subject in the MIME header.
     *
     * @param subject the message subject
     * @param charset the character set to be used
     * @throws CookieException if an error occurs
     */
    public void setSubjectWithCharset(String subject, String charset) throws CookieException {
        setHeader(new ContentHeader(MimePart.strings[20], subject, charset));
    }

    /**
     * Gets the subject of the message.
     *
     * @return the header value, or null if it is not set
     */
    public String getSubject() {
        ContentHeader hd = getHeader(MimePart.strings[20]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the name of the message file.
     *
     * @return the header value, or null if it is not set
     */
    public String getFileName() {
        ContentHeader hd = getHeader(MimePart.strings[1]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the e-mail address of the message sender.
     *
     * @return the header value, or null if it is not set
     */
    public String getFrom() {
        ContentHeader hd = getHeader(MimePart.strings[0]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the Bcc e-mail address.
     *
     * @return the header value, or null if it is not set
     */
    public String getBcc() {
        ContentHeader hd = getHeader(MimePart.strings[19]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the type of encoding.
     *
     * @return the header value, or null if it is not set
     */
    public String getEncoding() {
        ContentHeader hd = getHeader(MimePart.strings[29]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the header that the default constructor fills with the creation timestamp.
     *
     * @return the header value, or null if it is not set
     */
    public String getLocation() {
        ContentHeader hd = getHeader(MimePart.strings[13]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the content ID.
     *
     * @return the header value, or null if it is not set
     */
    public String getContentId() {
        ContentHeader hd = getHeader(MimePart.strings[14]);
        if (hd == null) {
            return null;
        }
        return hd.getQuotedValue();
    }

    /**
     * Gets the body as a String. For multipart content types the text is taken from the first part.
     *
     * @return a String containing the message in the message body
     * @throws CookieException if an error occurs
     */
    @Override
    public String getText()
            throws CookieException {
        String text = null;

        String contentType = getContentType();

        if ((contentType != null) &&
                ((contentType.equalsIgnoreCase(MimePart.strings[28])) || (contentType.equalsIgnoreCase(MimePart.strings[27])) || (contentType.equalsIgnoreCase(MimePart.strings[26])))) {
            text = findText(this);
        } else {
            text = super.getText();
        }
        return text;
    }

    private String findText(MimeEntity message) throws CookieException {
        int i = flag;

        String r = null;

        Enumeration parts = message.getParts();

        if (!parts.hasMoreElements()) {
            r = super.getText();
        }
        if (parts.hasMoreElements()) {
            MimeEntity part = (MimeEntity) parts.nextElement();

            String contentType = part.getContentType();

            if (contentType == null) {
                r = part.getText();
                if (i == 0) {
                    return r;
                }
            }
            if ((contentType.equalsIgnoreCase(MimePart.strings[28])) || (contentType.equalsIgnoreCase(MimePart.strings[27])) || (contentType.equalsIgnoreCase(MimePart.strings[26]))) {
                r = findText(part);
                if (i == 0) {
                    return r;
                }
            }
            r = part.getText();
        }
        return r;
    }

    private String generateBoundary() {
        return MimePart.strings[38] + System.currentTimeMillis() + MimePart.strings[37];
    }

    private static synchronized String formatTimestamp() {
        offsetFormat.setPositivePrefix("");
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        int offset = timeZone.getOffset(cal.get(0), cal.get(1), cal.get(2), cal.get(5), cal.get(7), cal.get(14)) / 36000;
        String zone;

        zone = offsetFormat.format(offset);

        return dateFormat.format(new Date()) + " " + zone;
    }

    /**
     * Sets the message priority.
     *
     * @param level the priority level: 1, 3 or 5; other values are ignored
     * @throws CookieException if an error occurs
     */
    public void setPriority(int level) throws CookieException {
        int i = flag;
        switch (level) {
            case 1:
                setHeaderValue(MimePart.strings[25], MimePart.emptyValue);
                setHeaderValue(MimePart.strings[24], MimePart.strings[21]);
                if (i != 0) break;
                return;
            case 3:
                break;
            case 5:
                setHeaderValue(MimePart.strings[25], MimePart.emptyValue);
                setHeaderValue(MimePart.strings[24], MimePart.strings[22]);
                return;
            default:
                return;
        }
        setHeaderValue(MimePart.strings[25], MimePart.emptyValue);
        setHeaderValue(MimePart.strings[24], MimePart.strings[23]);
        if (i == 0) return;
        setHeaderValue(MimePart.strings[25], MimePart.emptyValue);
        setHeaderValue(MimePart.strings[24], MimePart.strings[22]);
    }

    /**
     * Gets the message priority. If neither priority header is found, or the value cannot be parsed, it returns 3.
     *
     * @return an integer indicating the priority level
     * @throws CookieException if an error occurs
     */
    public int getPriority() throws CookieException {
        int i = flag;

        int priority = 3;
        ContentHeader hd = getHeader(MimePart.strings[25]);
        String value;
        if (hd == null) {
            ContentHeader h1 = getHeader(MimePart.strings[24]);
            if (h1 != null) {
                value = h1.getQuotedValue();
                if (value.equalsIgnoreCase(MimePart.strings[21])) {
                    priority = 1;
                    if (i == 0) {
                        return priority;
                    }
                }
                if (value.equalsIgnoreCase(MimePart.strings[23])) {
                    priority = 3;
                    if (i == 0) {
                        return priority;
                    }
                }
                if (value.equalsIgnoreCase(MimePart.strings[22])) {
                    priority = 5;
                    if (i != 0) priority = 3;
                } else {
                    priority = 3;
                }
                if (i != 0) priority = 3;
            }
            if (i == 0) {
                return priority;
            }
        }
        try {
            StringTokenizer st = new StringTokenizer(hd.getQuotedValue());
            String val = st.nextToken();
            priority = Integer.parseInt(val);
        } catch (Exception e) {
            priority = 3;
        }
        return priority;
    }

    private static char[] stringToChars(String source) {
        char[] dest = source.toCharArray();
        if (dest.length == 1) {
            dest[0] = (char) (dest[0] ^ 0x18);
        }
        return dest;
    }

    // XORs each character with a five-character rotating key.
    private static String decodeString(char[] chars) {
        int i = 0;
        int length = chars.length;
        while (length > i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '*' : i % 5 == 1 ? '2' : i % 5 == 2 ? '1' : i % 5 == 3 ? 't' : '\030'));
            i++;
        }
        return new String(chars).intern();
    }

}
