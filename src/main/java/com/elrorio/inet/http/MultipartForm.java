/*
 * Builds a multipart request body from separate MIME parts. Text entries, file contents and raw
 * byte arrays each become a MimeEntity with a disposition header carrying the field name, and for
 * file and byte parts a file-name parameter plus type and encoding headers. Every part passes
 * through addFormPart, which appends it to the inherited parts list. While no boundary exists,
 * addFormPart also installs a content header whose boundary parameter is a fixed prefix followed
 * by the current millisecond count.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.header.HeaderParameter;
import com.elrorio.inet.header.MimeEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MultipartForm extends HttpRequest {
    
    /**
     * Header names, header values and parameter names used to build parts and request headers;
     * each entry is produced once at class load by passing a string through stringToChars and then
     * decodeString.
     */
    private static final String[] labels = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };
    
    /**
     * Passes labels[13] to the HttpRequest constructor, then sets the content type to labels[10],
     * the same value addFormPart writes again with a boundary; a CookieException from the header
     * code is rethrown wrapped in HttpException.
     */
    public MultipartForm(String request) throws HttpException {
        super(request, labels[13]);
        try {
            setContentType(labels[10]);
        } catch (CookieException ex) {
            throw new HttpException(ex.getMessage(), ex);
        }//try-catch
    }
    
    @Override
    public void addEntry(String name, String value) {
        try {
            // Each call builds its own part, so adding the same name twice yields two separate
            // parts rather than replacing the first.
            MimeEntity part = new MimeEntity();
            ContentHeader header = new ContentHeader(labels[7], labels[6]);
            header.setFoldingEnabled(false);
            // An empty name leaves the name parameter off the disposition header entirely.
            if (name.length() > 0)
                header.addField(new HeaderParameter(labels[0], 
                        "" + (name) + ""));
            part.setHeader(header);
            part.setDefaultText(value);
            addFormPart(part);
        } catch (CookieException ex) {
        } catch (HttpException e) {
			e.printStackTrace();
		}//try-catch
    }
    
    @Override
    public void addEntry(NameValuePair pair) {
        // Delegates to the string form, so both overloads build identical parts.
        addEntry(pair.getName(), pair.getValue());
    }
    
    public void addFileField(String name, String filename, File file) throws HttpException {
        MimeEntity part = null;
        byte[] body = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            
            // Copies the whole file into memory in 2048-byte chunks; a short read only writes
            // fewer bytes, and the loop ends when read returns -1 at end of stream.
            int bytesRead = 0;
            byte[] buf = new byte[2048];
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            while ((bytesRead = in.read(buf)) != -1)
                dataStream.write(buf, 0, bytesRead);
            
            body = dataStream.toByteArray();
            //build the part
            part = new MimeEntity();
            
            ContentHeader disposition = new ContentHeader(labels[7], labels[6]);
            disposition.setFoldingEnabled(false);
            if (name.length() > 0)
                disposition.addField(new HeaderParameter(labels[0], 
                        "" + (name) + ""));
            // When filename is empty the file's own name is used instead, so this parameter is
            // written in both cases.
            disposition.addField(new HeaderParameter(labels[2],
                    (filename.length() == 0) ?
                        "" + file.getName() + "" :
                        "" + filename + ""));
            part.setHeader(disposition);
            
            //determine MIME type by extension
            String type = null;
            // The lookup works from the extension of the name; if it yields null, the fallback
            // type labels[5] is used.
            MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
            type = typeMap.getContentType(file.getName());
            if (type == null)
                type = labels[5];
            part.setHeader(new ContentHeader(labels[1], type));
            
            // Only the primary type, the part before the slash (text for text/plain), decides
            // whether the encoding header gets labels[3] or labels[8].
            String mimeType = new MimeType(type).getPrimaryType();
            if (mimeType != null && mimeType.equals(labels[4]))
                part.setHeader(new ContentHeader(labels[9], labels[3]));
            else
                part.setHeader(new ContentHeader(labels[9], labels[8]));
        } catch (MimeTypeParseException e) {
            try {
                part.setHeader(new ContentHeader(labels[9], labels[3]));
            } catch (CookieException ex) {
                throw new HttpException(ex.getMessage(), ex);
            }//try-catch
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            // The stream is closed whether reading succeeded or failed; an IOException from close
            // is ignored.
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {}//try-catch
        }//try-catch
        // The body is attached after the try, so bytes already read are kept even when the type
        // header hit a parse error.
        part.setBody(body);
        addFormPart(part);
    }
    
    public void addBytesField(String name, String filename, byte[] body) throws HttpException {
        MimeEntity part = null;
        try {
            //build the part
            part = new MimeEntity();
            
            ContentHeader disposition = new ContentHeader(labels[7], labels[6]);
            disposition.setFoldingEnabled(false);
            if (name.length() > 0)
                disposition.addField(new HeaderParameter(labels[0], 
                        "" + (name) + ""));
            // Unlike addFileField, the filename argument is written as given with no fallback, and
            // the same name drives the type lookup.
            disposition.addField(new HeaderParameter(labels[2],
                    "" + (filename) + ""));
            part.setHeader(disposition);
            
            //determine MIME type by extension
            String type = null;
            MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
            type = typeMap.getContentType(filename);
            if (type == null)
                type = labels[5];
            part.setHeader(new ContentHeader(labels[1], type));
            
            String mimeType = new MimeType(type).getPrimaryType();
            if (mimeType != null && mimeType.equals(labels[4]))
                part.setHeader(new ContentHeader(labels[9], labels[3]));
            else
                part.setHeader(new ContentHeader(labels[9], labels[8]));
        } catch (MimeTypeParseException e) {
            try {
                part.setHeader(new ContentHeader(labels[9], labels[3]));
            } catch (CookieException ex) {
                throw new HttpException(ex.getMessage(), ex);
            }//try-catch
        } catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        }//try-catch
        part.setBody(body);
        addFormPart(part);
    }
    
    private void addFormPart(MimeEntity part) throws HttpException {
    	// Holding the form's lock keeps the boundary check and header write together, so
    	// concurrent additions cannot both see a missing boundary and each install one.
    	synchronized (this) {
			try {
			    parts.addElement(part);
			    // A null boundary means none has been set yet; the header is then written once,
			    // e.g. prefix plus 123456789 for a call at that millisecond count, and later parts
			    // reuse it.
			    if (getBoundary() == null) //first call, set boundary
			    {
			        String boundary = new String(labels[12]) +
			        Long.toString(System.currentTimeMillis());
			        ContentHeader contentType =
			            new ContentHeader(labels[1], labels[10]);
			        contentType.addField(
			                new HeaderParameter(labels[11], boundary));
			        setHeader(contentType);
			        this.contentType = new String(labels[10]);
			    }//if
			} catch (CookieException ex) {
			    throw new HttpException(ex.getMessage(), ex);
			}//try-catch
		}
        
    }//addFormPart(MimeEntity)

    /**
     * A one-character input has that character XORed with 61 before decodeString runs; inputs of
     * any other length pass through unchanged.
     */
    private static char[] stringToChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] ^= 61;
		}
		return c;
	}
    
    /**
     * Reverses a repeating five-key XOR in place: position i is XORed with 72, 6, 55, 13 or 61
     * chosen by i % 5, so position 7 uses 55, and the resulting string is interned.
     */
    private static String decodeString(char[] c) {
		int len = c.length;
		int i = 0;
		while (true) {
			int oldLen = len;
			int newLen = i;
			if (oldLen > newLen) {
				int index = i;
				char ch = c[index];
				int n = -1;
				int magic = i % 5;
				switch (magic) {
				case 0: {
					n = 72;
					break;
				}
				case 1: {
					n = 6;
					break;
				}
				case 2: {
					n = 55;
					break;
				}
				case 3: {
					n = 13;
					break;
				}
				case 4: {
					n = 61;
					break;
				}
				}
				c[index] = (char) (ch ^ (char) n);
				len = oldLen;
				i++;
				continue;
			}
			break;
		}
		String s = new String(c);
		return s.intern();
	}
}
