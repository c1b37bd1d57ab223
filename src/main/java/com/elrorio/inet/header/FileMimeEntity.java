/*
 * Wraps a file's bytes, or a named or unnamed byte array, as a MIME entity. Every constructor
 * except the one taking a MimeEntity reaches initialize. initialize derives a content type from
 * the file name, adds a disposition header carrying that name, and stores the bytes as the body.
 * setContentType is overridden so that each type change also rewrites the strings[0] header, which
 * getMediaType reads back. getFileName looks in the disposition header first, then in two other
 * headers.
 */
package com.elrorio.inet.header;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class FileMimeEntity extends MimeEntity
{
    /**
     * Set only by the constructors that take a file or a name. When it is null, initialize uses
     * strings[8] as the type and adds no name parameter.
     */
    private String fileName;
    /**
     * Passed as the third argument of the name parameter on the disposition header. The
     * constructors that take no type pass strings[7].
     */
    private String mimeType;

    /**
     * Header names and values used by this class, each built at class load by passing a literal
     * through toChars and decode. The code refers to the entries only by index.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * Reads the whole file into one array sized from file.length(). fileName and mimeType are
     * assigned before initialize because initialize reads both.
     */
    public FileMimeEntity(File file, String mimeType)
            throws IOException, CookieException
    {
        this.fileName = file.getName();

        this.mimeType = mimeType;
        DataInputStream input = new DataInputStream(new FileInputStream(file));

        byte[] content = new byte[(int) file.length()];
        // readFully throws EOFException if the file yields fewer bytes than the length used to
        // size the array.
        input.readFully(content);
        input.close();

        initialize(content);
    }

    /**
     * Same as the two-argument form, with strings[7] as the type.
     */
    public FileMimeEntity(File file) throws IOException, CookieException {
        this(file, strings[7]);
    }

    public FileMimeEntity(String fileName, byte[] content, String mimeType) throws CookieException {
        // A null fileName throws NullPointerException here, before any header is built.
        this.fileName = new String(fileName);
        this.mimeType = mimeType;

        initialize(content);
    }

    public FileMimeEntity(String fileName, byte[] content) throws CookieException {
        this(fileName, content, strings[7]);
    }

    /**
     * With no name, initialize uses strings[8] as the content type and sets a disposition header
     * without a name parameter.
     */
    public FileMimeEntity(byte[] content)
            throws CookieException
    {
        initialize(content);
    }

    /**
     * Serializes the given entity and reparses those bytes through the parent's byte constructor.
     * initialize therefore never runs, and fileName and mimeType stay null.
     */
    public FileMimeEntity(MimeEntity entity)
            throws CookieException
    {
        super(entity.serialize());
    }

    /**
     * The order matters. setContentType writes both the strings[0] header and the parent's
     * content-type header. The disposition header is set next. setBody then stores the bytes and
     * marks the entity modified.
     */
    private void initialize(byte[] content)
            throws CookieException
    {
        MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
        String type = null;

        if (this.fileName != null) {
            // Looks the type up by the file name in a default MimetypesFileTypeMap.
            type = typeMap.getContentType(this.fileName);
        }

        if (type == null) {
            type = strings[8];
        }
        setContentType(type);

        // Disposition header strings[6] with value strings[9]; getFileName reads its strings[5]
        // parameter back.
        ContentHeader disposition = new ContentHeader(strings[6], strings[9]);

        if (this.fileName != null) {
            disposition.addField(new HeaderParameter(strings[5], this.fileName, this.mimeType));
        }
        setHeader(disposition);

        setBody(content);
    }

    @Override
    public String getContentType() {
        return super.getContentType();
    }

    /**
     * Picks the strings[0] value from the base type: strings[10] when it equals strings[11]
     * ignoring case, and strings[12] otherwise. strings[12] is also used when the type cannot be
     * parsed, so an unparsable type never fails this call.
     */
    @Override
    public void setContentType(String type)
            throws CookieException
    {
        ContentHeader header;
        try
        {
            // getBaseType drops any parameters, so only the primary and sub type take part in the
            // comparison.
            String baseType = new MimeType(type).getBaseType();

            if ((baseType != null) && (baseType.equalsIgnoreCase(strings[11])))
                header = new ContentHeader(strings[0], strings[10]);
            else
                header = new ContentHeader(strings[0], strings[12]);
        }
        catch (MimeTypeParseException e)
        {
            header = new ContentHeader(strings[0], strings[12]);
        }

        setHeader(header);

        // The parent then stores the type and replaces its own content-type header.
        super.setContentType(type);
    }

    public String getMediaType() {
        ContentHeader header = getHeader(strings[0]);
        if (header == null) {
            return null;
        }
        return header.getQuotedValue();
    }

    public void setMediaType(String value)
            throws CookieException
    {
        setHeader(new ContentHeader(strings[0], value));
    }

    /**
     * Returns the first value found among three sources: the strings[5] parameter of the
     * disposition header, then the strings[1] parameter of header strings[4]. Last, only when the
     * disposition value equals strings[3], it takes the value of header strings[2]. Any exception
     * during the search is swallowed and gives null.
     */
    public String getFileName() {
        String result = null;
        try
        {
            ContentHeader disposition = getHeader(strings[6]);
            HeaderParameter nameParam = null;

            if (disposition != null) {
                nameParam = disposition.getField(strings[5]);
            }

            if (nameParam != null) {
                result = nameParam.getQuotedValue();
            }
            else {
                ContentHeader typeHeader = getHeader(strings[4]);

                if (typeHeader != null) {
                    HeaderParameter typeParam = typeHeader.getField(strings[1]);

                    if (typeParam != null) {
                        result = typeParam.getQuotedValue();
                    }
                }

                if ((result == null) && (disposition.value.equals(strings[3]))) {
                    ContentHeader fallback = getHeader(strings[2]);

                    if (fallback != null)
                        result = fallback.getQuotedValue();
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * Returns the transfer-decoded body, or the directly set body when no encoded form is held.
     */
    public byte[] getBody() throws Exception {
        return getDecodedBody();
    }

    /**
     * Only a one-character input is altered, by XOR with a fixed constant; longer input reaches
     * decode unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5. The result is
     * interned, so equal entries share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
