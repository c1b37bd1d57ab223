/*
 * Models one MIME entity as an ordered header list, a body and a list of child entities, and
 * converts between that model and bytes. The byte constructor splits input into header and body
 * bytes. parseHeaders unfolds and indexes the headers. parseBody either keeps the body still
 * transfer-encoded or, for a multipart type with a boundary, cuts it into children built by the
 * same constructor. serialize returns the original bytes while modified is false; the body
 * setters, addPart, removePart and the header mutators set it, and serialize then rebuilds
 * headers, body and parts between boundary lines.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.Verifier;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeEntity implements HeaderValue, Serializable
{
    /**
     * Decoded body as given to setBody or setText; serialize encodes it with the codec named by
     * the transfer-encoding header.
     */
    protected byte[] body;
    /**
     * Body still in its transfer encoding, as parsed. setBody and setText null it so that the
     * decoded body takes over.
     */
    protected byte[] encodedBody;
    /**
     * Bytes given to the byte constructor; serialize returns them as they are while modified is
     * false.
     */
    protected byte[] rawData;
    /**
     * Mirror of the content type, kept by setContentType, addPart, and addHeader for a header
     * named strings[13].
     */
    protected String contentType;
    protected String name;
    protected Vector headers;
    /**
     * Child entities in output order; serialize writes each one after a boundary line.
     */
    protected Vector parts;
    /**
     * Maps each lowercased header name to the header last added or set under it. It must change
     * together with headers, since getHeader reads only this table.
     */
    protected Hashtable headerIndex;
    protected boolean modified;

    /**
     * Raised by the no-argument constructor only while Event.flag is nonzero. Loops and branches
     * across the class take their full path only while it is zero; otherwise many loops stop after
     * one pass.
     */
    public static int instanceCount;

    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * The Verifier check runs only here. The byte constructor does not chain to this constructor,
     * so entities built from bytes skip it.
     */
    public MimeEntity()
    {
        this.body = null;
        this.encodedBody = null;
        this.rawData = null;
        this.contentType = null;
        this.name = null;
        this.headers = new Vector();
        this.parts = new Vector();
        this.headerIndex = new Hashtable();
        this.modified = false;

        // Refuse to construct when the environment check fails
        Verifier verifier = new Verifier();
        if (!verifier.isValid()) {
            throw new RuntimeException(verifier.getMessage());
        }

        this.headers = new Vector();
        this.parts = new Vector();

        if (Event.flag != 0) {
            instanceCount += 1;
        }
    }

    /**
     * Never throws for malformed input. Parse errors are swallowed, keeping whatever headers and
     * parts were added before the failure. modified is reset in finally, so serialize returns data
     * unchanged even though parsing called mutators that set it.
     */
    public MimeEntity(byte[] data)
            throws CookieException
    {
        this.body = null;
        this.encodedBody = null;
        this.rawData = null;
        this.contentType = null;
        this.name = null;
        this.headers = new Vector();
        this.parts = new Vector();
        this.headerIndex = new Hashtable();
        this.modified = false;

        this.rawData = data;
        try
        {
            ByteBuffer source = new ByteBuffer(data);

            ByteBuffer headerBuffer = new ByteBuffer();
            ByteBuffer bodyBuffer = new ByteBuffer();

            // When separator strings[18] is found, the header bytes end at its start and the body
            // begins four bytes later, so the separator is taken to be four bytes long.
            int separator = source.indexOf(strings[18].getBytes());

            split: {
                if (separator != -1) {
                    headerBuffer.append(source.getBuffer(0, separator));
                    bodyBuffer.append(source.getBuffer(separator + 4));
                    if (instanceCount == 0) {
                        break split;
                    }
                }

                // Otherwise split line by line: header lines come first, the rest is body
                ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(source, strings[9].getBytes(), true, false);
                int inBody = 0;
                int lineCount = 0;
                while (tokenizer.hasMoreElements()) {
                    ByteBuffer line = (ByteBuffer) tokenizer.nextElement();

                    classify: {
                        // Before the first body line, a line starting with a space or tab (bytes
                        // 32 and 9) is kept as a header continuation.
                        if ((inBody == 0) && ((line.indexOf((byte) 32) == 0) || (line.indexOf((byte) 9) == 0))) {
                            headerBuffer.append(line);
                            headerBuffer.append(strings[9].getBytes());
                            if (instanceCount == 0) {
                                break classify;
                            }
                        }
                        // A line containing a colon (byte 58) is a header line. The first line
                        // with neither a leading space or tab nor a colon switches to the body,
                        // and each later line goes to the body whatever it holds.
                        if ((inBody == 0) && (line.indexOf((byte) 58) != -1)) {
                            headerBuffer.append(line);
                            headerBuffer.append(strings[9].getBytes());
                            if (instanceCount != 0) {
                                inBody = 1;
                                bodyBuffer.append(line);
                                bodyBuffer.append(strings[9].getBytes());
                            }
                        } else {
                            inBody = 1;
                            bodyBuffer.append(line);
                            bodyBuffer.append(strings[9].getBytes());
                        }
                    }

                    lineCount++;
                    if (instanceCount != 0) {
                        break;
                    }
                }
            }
            // Headers are parsed first because parseBody reads the content-type header to decide
            // whether to split into parts.
            parseHeaders(headerBuffer);
            parseBody(bodyBuffer);
        }
        catch (Exception e) {
        }
        finally {
            this.modified = false;
        }
    }

    public byte[] serialize()
            throws CookieException
    {
        // Unchanged parsed data is returned without rebuilding, which keeps the header order and
        // formatting of the input.
        if ((this.rawData != null) && (!this.modified)) {
            return this.rawData;
        }
        try
        {
            ByteBuffer buffer = new ByteBuffer();
            int i = 0;
            while (i < this.headers.size()) {
                // Each header is written by its toString plus strings[9], as text in charset
                // strings[0].
                buffer.append(((ContentHeader) this.headers.elementAt(i)).toString(), strings[0]);
                buffer.append(strings[9], strings[0]);
                i++;
                if (instanceCount != 0) {
                    break;
                }
            }
            // A non-empty decoded body is written after a strings[9] line through the codec for
            // getTransferEncoding; with no codec the bytes are copied as they are.
            if ((this.body != null) && (this.body.length > 0)) {
                buffer.append(strings[9], strings[0]);
                Codec codec = CodecFactory.getCodec(getTransferEncoding());

                if (codec != null) {
                    char[] encoded = codec.encode(this.body);
                    encode: {
                        if (codec instanceof Uuencode) {
                            // Uuencoded output is wrapped every 64 characters
                            int n = 0;
                            while (n < encoded.length) {
                                // Example: 130 encoded characters get a newline before positions
                                // 64 and 128, giving lines of 64, 64 and 2 characters.
                                if ((n % 64 == 0) && (n > 0)) {
                                    buffer.append('\n');
                                }
                                buffer.append(encoded[n]);

                                n++;
                                if (instanceCount != 0) {
                                    break;
                                }
                            }

                            if (instanceCount == 0) {
                                break encode;
                            }
                        }
                        buffer.append(new String(encoded), strings[0]);
                    }
                    if (instanceCount != 0) {
                        buffer.append(this.body);
                    }
                }
                else {
                    buffer.append(this.body);
                }

                if (this.parts.size() > 0) {
                    buffer.append(strings[9], strings[0]);
                }

                // Each part is framed as strings[11], the boundary and strings[9], then the part's
                // own serialization. A strings[9] line precedes every part after the first. The
                // first part gets an extra strings[9] only when a body was written.
                int partIndex = 0;
                while (partIndex < this.parts.size()) {
                    if (partIndex == 0) {
                        if (this.body != null) {
                            buffer.append(strings[9], strings[0]);
                            if (instanceCount != 0) {
                                buffer.append(strings[9], strings[0]);
                            }
                        }
                    }
                    else {
                        buffer.append(strings[9], strings[0]);
                    }

                    buffer.append(strings[11], strings[0]);
                    buffer.append(getBoundary(), strings[0]);
                    buffer.append(strings[9], strings[0]);
                    buffer.append(((MimeEntity) this.parts.elementAt(partIndex)).serialize());

                    partIndex++;
                    if (instanceCount != 0) {
                        break;
                    }
                }
                // Closing line: strings[9], the boundary between two strings[11] entries, then
                // strings[9].
                if (this.parts.size() > 0) {
                    buffer.append(strings[9], strings[0]);
                    buffer.append(strings[11], strings[0]);
                    buffer.append(getBoundary(), strings[0]);
                    buffer.append(strings[11], strings[0]);
                    buffer.append(strings[9], strings[0]);
                }
            }
            else {
                // Without a decoded body, the stored encoded body, such as a parsed preamble, is
                // written back unchanged and no codec runs.
                buffer.append(strings[9], strings[0]);
                if ((this.encodedBody != null) && (this.encodedBody.length > 0)) {
                    buffer.append(this.encodedBody);
                    if (this.parts.size() > 0) {
                        buffer.append(strings[9], strings[0]);
                    }
                }

                int partIndex = 0;
                while (partIndex < this.parts.size()) {
                    if (partIndex != 0) {
                        buffer.append(strings[9], strings[0]);
                    }
                    buffer.append(strings[11], strings[0]);
                    buffer.append(getBoundary(), strings[0]);
                    buffer.append(strings[9], strings[0]);
                    buffer.append(((MimeEntity) this.parts.elementAt(partIndex)).serialize());

                    partIndex++;
                    if (instanceCount != 0) {
                        break;
                    }
                }
                if (this.parts.size() > 0) {
                    buffer.append(strings[9], strings[0]);
                    buffer.append(strings[11], strings[0]);
                    buffer.append(getBoundary(), strings[0]);
                    buffer.append(strings[11], strings[0]);
                    buffer.append(strings[9], strings[0]);
                }
            }
            return buffer.toByteArray();
        } catch (UnsupportedEncodingException e) {
            throw new CookieException(strings[10], e);
        }
    }

    /**
     * Needs the header list already built. Without a content-type header the whole content becomes
     * the encoded body. For a type starting with strings[17] that has a strings[12] boundary
     * parameter, the content up to the closing boundary is split on the delimiter into a preamble
     * and child parts. Any other type keeps the content whole as the encoded body.
     */
    private void parseBody(ByteBuffer content)
            throws UnsupportedEncodingException, CookieException
    {
        ContentHeader header = getHeader(strings[3]);
        if (header == null) {
            this.encodedBody = content.toByteArray();
            if (instanceCount == 0) {
                return;
            }
        }
        if (header.getQuotedValue().toLowerCase().startsWith(strings[17]) && (header.getField(strings[12]) != null)) {
            HeaderParameter boundaryParam = header.getField(strings[12]);
            // Quotes are stripped from the boundary parameter, so a quoted and an unquoted
            // boundary build the same delimiter.
            String delimiter = strings[19] + removeChar(boundaryParam.value.trim(), '"') + strings[9];

            // Cut the content at the closing boundary
            int end = content.indexOf(strings[19] + removeChar(boundaryParam.value.trim(), '"') + strings[11], strings[0]);
            if (end == -1) {
                end = content.indexOf(strings[11] + removeChar(boundaryParam.value.trim(), '"') + strings[11], strings[0]);
            }
            if (end == -1) {
                content = content.getBuffer(0);
                if (instanceCount != 0) {
                    content = content.getBuffer(0, end);
                }
            }
            else {
                content = content.getBuffer(0, end);
            }

            // Content that begins with strings[11] gets strings[9] put in front before tokenizing.
            if (content.startsWith(strings[11], strings[0])) {
                ByteBuffer prefixed = new ByteBuffer();
                prefixed.append(strings[9], strings[0]);
                prefixed.append(content);
                content = prefixed;
            }

            ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(content, delimiter.getBytes(strings[0]), true, false);

            // The text before the first boundary is the preamble
            if (tokenizer.hasMoreElements()) {
                this.encodedBody = tokenizer.nextToken().toByteArray();
            }

            while (tokenizer.hasMoreElements()) {
                ByteBuffer partData = tokenizer.nextToken();
                // Each child is parsed by the byte constructor and attached by addPart. addPart
                // also removes this entity's strings[8] header, and the modified flag it sets is
                // cleared by the constructor's finally.
                addPart(new MimeEntity(partData.toByteArray()));

                if (instanceCount != 0) {
                    break;
                }
            }
            if (instanceCount == 0) {
                return;
            }
        }

        this.encodedBody = content.toByteArray();
    }

    /**
     * Splits on CRLF (bytes 13 and 10) and joins continuation lines onto the header before them.
     * Content with a single line is parsed as one header, kept only if it has a name. Each
     * accumulated header is parsed when the next non-continuation line arrives.
     */
    private void parseHeaders(ByteBuffer content)
            throws UnsupportedEncodingException, CookieException
    {
        byte[] lineBreak = { 13, 10 };
        ByteBufferTokenizer tokenizer = new ByteBufferTokenizer(content, lineBreak, true);
        ByteBuffer line = tokenizer.nextToken();
        ByteBuffer current = new ByteBuffer();

        if (!tokenizer.hasMoreElements()) {
            ContentHeader single = new ContentHeader();
            single.parse(content);
            if (single.hasName()) {
                addHeader(single);
            }
        }

        while (tokenizer.hasMoreElements()) {
            int consumedLast = 0;
            current.append(line);
            line = tokenizer.nextToken();
            // Lines starting with whitespace continue the previous header
            while (line.startsWith(" ", strings[0]) || line.startsWith("\t", strings[0])) {
                current.append(line.getBuffer(1));
                if (tokenizer.hasMoreElements()) {
                    line = tokenizer.nextToken();
                    if (instanceCount == 0) {
                        continue;
                    }
                }
                consumedLast = 1;
                break;
            }
            // A blank accumulation, such as an empty line, produces no header.
            if (current.toString().trim().length() > 0) {
                ContentHeader header = new ContentHeader();
                header.parse(current);
                addHeader(header);
            }

            current = new ByteBuffer();
            // After the last token that line is still pending unless the continuation loop
            // consumed it, so it is parsed here as its own header.
            if ((!tokenizer.hasMoreElements()) && (consumedLast == 0)) {
                current.append(line);
                ContentHeader header = new ContentHeader();
                header.parse(current);
                addHeader(header);
            }

            if (instanceCount != 0) {
                return;
            }
        }
    }

    /**
     * Drops every occurrence of remove; parseBody uses it to strip quotes from the boundary.
     */
    protected static String removeChar(String text, char remove)
    {
        int length = text.length();
        StringBuffer result = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (c != remove) {
                result.append(c);
            }
            if (instanceCount != 0) {
                break;
            }
        }
        return result.toString();
    }

    /**
     * Stores the type and replaces the strings[3] header, which parseBody, getText and getBoundary
     * read.
     */
    public void setContentType(String type)
            throws CookieException
    {
        synchronized (this) {
            this.contentType = type;
        }

        setHeader(new ContentHeader(strings[3], type));
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Returns null when the strings[8] header is absent. serialize picks its codec by this name,
     * and getDecodedBody reads the same header.
     */
    public String getTransferEncoding() {
        String encoding = null;
        ContentHeader header = getHeader(strings[8]);
        if (header != null) {
            encoding = header.getQuotedValue();
        }
        return encoding;
    }

    /**
     * Encodes with the platform default charset and leaves the headers unchanged.
     */
    public void setDefaultText(String text) {
        synchronized (this) {
            setBody(text.getBytes());
        }
    }

    /**
     * Encodes text with charset and stores it before any header work, so an unsupported charset
     * throws with modified set and the body unchanged. When the content type, strings[4] if none
     * is set, starts with strings[6], a strings[5] parameter is added, and getText reads it back
     * as the charset.
     */
    public void setText(String text, String charset) throws CookieException {
        synchronized (this) {
            this.modified = true;

            try {
                this.body = text.getBytes(charset);
                this.encodedBody = null;
            } catch (UnsupportedEncodingException e) {
                throw new CookieException(strings[2] + charset + strings[1], e);
            }

            ContentHeader header = getHeader(strings[3]);

            if (header == null) {
                header = new ContentHeader(strings[3], strings[4]);
            }

            charsetField: if (header.getQuotedValue().toLowerCase().startsWith(strings[6]))
            {
                if (charset == null) {
                    header.addField(new HeaderParameter(strings[5], strings[7]));

                    if (instanceCount == 0) {
                        break charsetField;
                    }
                }
                header.addField(new HeaderParameter(strings[5], charset));
            }

            setHeader(header);
        }
    }

    /**
     * Nulling encodedBody makes getDecodedBody and getRawBody return this new body.
     */
    public void setBody(byte[] data) {
        synchronized (this) {
            this.modified = true;
            this.body = data;
            this.encodedBody = null;
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream and closes the stream even when reading fails.
     */
    public void loadBody(File file) throws IOException {
        synchronized (this) {
            FileInputStream input = new FileInputStream(file);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int read = 0;
                while ((read = input.read(chunk)) != -1) {
                    output.write(chunk, 0, read);
                    if (instanceCount != 0) {
                        break;
                    }
                }
                setBody(output.toByteArray());
            } catch (IOException e) {
                throw e;
            } finally {
                input.close();
            }
        }
    }

    public String getHeaderValue(String headerName) {
        String value = null;
        ContentHeader header = getHeader(headerName);
        if (header != null) {
            value = header.getQuotedValue();
        }
        return value;
    }

    /**
     * Tries the lowercased name first; on a miss it scans the keys ignoring case and returns null
     * if none match. When several headers share a name, only the one last added or set is found.
     */
    public ContentHeader getHeader(String headerName) {
        ContentHeader header = (ContentHeader) this.headerIndex.get(headerName.toLowerCase());
        if (header == null) {
            Enumeration keys = this.headerIndex.keys();
            do {
                if (!keys.hasMoreElements()) {
                    return header;
                }
                String key = (String) keys.nextElement();
                if (key.equalsIgnoreCase(headerName)) {
                    header = (ContentHeader) this.headerIndex.get(key);

                    if (instanceCount == 0) {
                        return header;
                    }
                }
            } while (instanceCount == 0);
        }
        return header;
    }

    /**
     * Uses the strings[5] parameter of the content-type header as charset, else strings[14]. An
     * unknown charset falls back to the platform default. Any other failure or a null body gives
     * an empty string, never null.
     */
    public String getText() throws CookieException {
        String text = null;
        byte[] data = null;
        try {
            String charset = null;
            ContentHeader header = getHeader(strings[3]);
            if (header != null) {
                HeaderParameter charsetParam = header.getField(strings[5]);
                if (charsetParam != null) {
                    charset = charsetParam.getQuotedValue();
                }
            }
            if (charset == null) {
                charset = strings[14];
            }
            data = getDecodedBody();
            if (data != null) {
                text = new String(data, charset);
            }
        } catch (UnsupportedEncodingException e) {
            text = new String(data);
        } catch (Exception e) {
        }

        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Decodes encodedBody with the codec for the strings[8] header, reading its bytes as
     * characters in charset strings[0]. Without a codec the encoded bytes come back as they are,
     * and without encodedBody the plain body is returned. Errors are printed and give null.
     */
    public byte[] getDecodedBody() throws CookieException {
        byte[] decoded = null;
        try {
            if (this.encodedBody != null) {
                Codec codec = null;
                ContentHeader header = getHeader(strings[8]);

                if (header != null) {
                    codec = CodecFactory.getCodec(header.getQuotedValue());
                }

                if (codec != null)
                    decoded = codec.decode(new String(this.encodedBody, strings[0]).toCharArray());
                else
                    decoded = this.encodedBody;
            }
            else {
                decoded = this.body;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decoded;
    }

    /**
     * Returns the body without decoding, preferring the parsed encoded form.
     */
    public byte[] getRawBody() {
        byte[] raw;
        if (this.encodedBody != null) {
            raw = this.encodedBody;
        }
        else {
            raw = this.body;
        }
        return raw;
    }

    /**
     * Reads the strings[12] parameter of the content-type header, trimmed; returns null when the
     * header or the parameter is missing.
     */
    public String getBoundary() throws CookieException {
        String boundary = null;
        ContentHeader header = getHeader(strings[3]);
        if (header != null) {
            HeaderParameter boundaryParam = header.getField(strings[12]);
            if (boundaryParam != null) {
                boundary = boundaryParam.getQuotedValue().trim();
            }
        }
        return boundary;
    }

    /**
     * Example: a Math.random() result of 0.25 gives "250.0".
     */
    private String randomToken()
    {
        return Double.toString(Math.random() * 1000.0D);
    }

    /**
     * A boundary is made only when none exists: strings[15], the time in milliseconds, then
     * randomToken. A time of 1000 and a token of "250.0" give strings[15] followed by "1000250.0".
     * An existing content-type header is kept if it starts with strings[17]; otherwise it is
     * replaced by one with value strings[16]. In both cases contentType becomes strings[16], and
     * each call removes the strings[8] header.
     */
    public void addPart(MimeEntity part)
            throws CookieException
    {
        synchronized (this) {
            this.modified = true;
            this.parts.addElement(part);

            if (getBoundary() == null) {
                String boundary = new String(strings[15]) + Long.toString(System.currentTimeMillis()) + "" + randomToken();

                ContentHeader existing = getHeader(strings[3]);
                ContentHeader header = new ContentHeader(strings[3], strings[16]);

                if ((existing != null) && (existing.getQuotedValue().startsWith(strings[17]))) {
                    header = existing;
                }

                header.addField(new HeaderParameter(strings[12], boundary));

                setHeader(header);
                this.contentType = new String(strings[16]);
            }
            removeHeader(strings[8]);
        }
    }

    /**
     * The enumeration is backed by the parts vector itself, not a copy.
     */
    public Enumeration getParts() {
        return this.parts.elements();
    }

    /**
     * Vector throws ArrayIndexOutOfBoundsException for an index outside the list.
     */
    public void removePart(int index) {
        synchronized (this) {
            this.modified = true;
            this.parts.removeElementAt(index);
        }
    }

    public void clearParts() {
        synchronized (this) {
            this.parts.clear();
        }
    }

    /**
     * Appends without replacing, so duplicates stay in headers for serialize and getHeadersNamed
     * while headerIndex points to the newest one. A header named strings[13] also sets contentType
     * to its raw value.
     */
    public void addHeader(ContentHeader header) {
        synchronized (this) {
            this.modified = true;

            if (header.name.toLowerCase().equals(strings[13])) {
                this.contentType = header.value;
            }
            this.headers.addElement(header);
            this.headerIndex.put(header.getName().toLowerCase(), header);
        }
    }

    /**
     * Replaces the first header of the same name in place, keeping its position; any others of
     * that name stay. With no match, the header is appended through addHeader.
     */
    public void setHeader(ContentHeader header) {
        synchronized (this) {
            this.modified = true;
            int index = indexOfHeader(header.name);
            if (index == -1) {
                addHeader(header);
                if (instanceCount != 0)
                {
                    this.headers.set(index, header);
                }
            }
            else {
                this.headers.set(index, header);
            }
            this.headerIndex.put(header.name.toLowerCase(), header);
        }
    }

    public void setHeaderValue(String headerName, String value)
            throws CookieException
    {
        synchronized (this) {
            setHeader(new ContentHeader(headerName, value));
        }
    }

    /**
     * Compares lowercased names and returns the first match, or -1 when there is none.
     */
    private int indexOfHeader(String headerName) {
        int index = -1;

        for (int i = 0; i < this.headers.size(); i++) {
            if (((ContentHeader) this.headers.elementAt(i)).name.toLowerCase().equals(headerName.toLowerCase())) {
                index = i;

                if (instanceCount == 0) {
                    break;
                }
            }
            if (instanceCount != 0)
                break;
        }
        return index;
    }

    public void addHeaderValue(String headerName, String value)
            throws CookieException
    {
        addHeader(new ContentHeader(headerName, value));
    }

    /**
     * Does nothing unless headerIndex holds the name. Otherwise it collects every header of that
     * name, removes each from the list, then drops the index entry.
     */
    public void removeHeader(String headerName) {
        if (this.headerIndex.containsKey(headerName.toLowerCase())) {
            this.modified = true;

            Vector matches = new Vector();
            for (int i = 0; i < this.headers.size(); i++) {
                ContentHeader header = (ContentHeader) this.headers.elementAt(i);
                if (header.getName().equalsIgnoreCase(headerName)) {
                    matches.add(header);
                }
                if (instanceCount != 0)
                    break;
            }
            for (int i = 0; i < matches.size(); i++) {
                this.headers.remove(matches.elementAt(i));
                if (instanceCount != 0) {
                    break;
                }
            }
            this.headerIndex.remove(headerName.toLowerCase());
        }
    }

    public Enumeration getHeaders() {
        return this.headers.elements();
    }

    /**
     * Collects matches into a new vector, so later header changes do not affect the returned
     * enumeration.
     */
    public Enumeration getHeadersNamed(String headerName) {
        Vector matches = new Vector();
        for (int i = 0; i < this.headers.size(); i++) {
            ContentHeader header = (ContentHeader) this.headers.elementAt(i);
            if (header.getName().equalsIgnoreCase(headerName)) {
                matches.addElement(header);
            }
            if (instanceCount != 0)
                break;
        }
        return matches.elements();
    }

    public MimeEntity getPart(int index) {
        return (MimeEntity) this.parts.elementAt(index);
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed constant; longer input reaches
     * decode unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5. The result is
     * interned, so equal entries share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
