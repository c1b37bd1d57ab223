package com.elrorio.inet;

import com.elrorio.inet.header.ContentHeader;
import com.elrorio.inet.header.CookieException;
import com.elrorio.inet.header.FileMimeEntity;
import com.elrorio.inet.header.MimeEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class MimeBodyProvider extends MimePart {
	private Hashtable sources = new Hashtable ();

	private String preamble = "";

	private String epilogue = "";

	private boolean dirty = true;

	private final static String[] LABELS = new String[] {
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars ("")),
		decodeString (toXorChars (""))
	};

	/**
	 * Creates a new MimeBodyProvider.
	 * @throws CookieException
	 */
	public MimeBodyProvider () throws CookieException {}

	/**
	 * Add a part to be included in the output.
	 * @param entity FileMimeEntity
	 * @throws CookieException
	 */
	@Override
	public void addPart (FileMimeEntity entity) throws CookieException {
		super.addPart (entity, false);
	}

	/**
	 * Set the textual value of the preamble.
	 * @param str String
	 */
	public void setPreamble (String str) {
		preamble = str;
	}

	/**
	 * Set the textual value of the epilogue.
	 * @param str String
	 */
	public void setEpilogue (String str) {
		epilogue = str;
	}

	/**
	 * Set the epilogue to the contents of a file.
	 * @param file                   File
	 * @throws java.io.IOException
	 */
	public void loadEpilogue (File file) throws IOException {
		byte[] readBytes = readFile (file);
		epilogue = new String (readBytes);
	}

	/**
	 * Set the preamble to the contents of a file.
	 * @param file                   File
	 * @throws java.io.IOException
	 */
	public void loadPreamble (File file) throws IOException {
		byte[] readBytes = readFile (file);
		preamble = new String (readBytes);
	}

	/**
	 * Add a part whose body will be taken from an URL.
	 * @param url URL
	 * @param partName String
	 */
	public void addSource (URL url, String partName) {
		sources.put (partName, url);
	}

	/**
	 * Add a part whose body will be taken from a file.
	 * @param file File
	 * @param partName String
	 */
	public void addSource (File file, String partName) {
		sources.put (partName, file);
	}

	/**
	 * Get the serialized form of this object.
	 * @throws CookieException
	 * @return byte[]
	 */
	@Override
	public byte[] serialize () throws CookieException {
		int loopTerminator = flag;

		if (dirty) {
			MimeEntity multipart = new MimeEntity ();
			multipart.setContentType (LABELS[5]);
			try {
				/*
				 *  We create the preamble into this if we can.
				 *  If we encounter an error, just keep going.
				 */
				MimeEntity epiEntryPart = new MimeEntity ();
				epiEntryPart.setContentType (LABELS[6]);
				epiEntryPart.addHeader (new ContentHeader (LABELS[4], LABELS[2]));
				epiEntryPart.setDefaultText (preamble);
				multipart.addPart (epiEntryPart);
			} catch (Exception e) {
				System.out.println (e);
			}
			try {
				/*
				 *  We create the epilogue into this if we can.
				 *  If we encounter an error, just keep going.
				 */

				MimeEntity epiEntryPart = new MimeEntity ();
				epiEntryPart.setContentType (LABELS[3]);
				epiEntryPart.addHeader (new ContentHeader (LABELS[4], LABELS[2]));
				epiEntryPart.setDefaultText (epilogue);
				multipart.addPart (epiEntryPart);
			} catch (Exception e) {
				System.out.println (e);
			}
			try {
				/*
				 *  If we can,try to hook up the sources to a part.
				 */

				Enumeration e = sources.keys ();
				while (e.hasMoreElements ()) {
					String partName = (String) e.nextElement ();
					String mimeType = "";
					InputStream sourceStream = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream ();
					if (sources.get (partName) instanceof URL) {
						URLConnection conn = ((URL) sources.get (partName)).openConnection ();
						mimeType = conn.getContentType ();
						sourceStream = conn.getInputStream ();
					} else {
						File file = (File) sources.get (partName);
						sourceStream = new FileInputStream (file);
						MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap ();
						mimeType = fileTypeMap.getContentType (file.getName ());
					}
					int content = 0;
					while ((content = sourceStream.read ()) != -1) {
						baos.write (content);
						if (loopTerminator != 0) break;
					}
					sourceStream.close ();

					MimeEntity subLevelMultiEnt = new MimeEntity ();

					if (mimeType == null) mimeType = LABELS[1];

					subLevelMultiEnt.setContentType (mimeType);

					subLevelMultiEnt.addHeaderValue (LABELS[0], "" +
						partName + "");
					subLevelMultiEnt.addHeader (new ContentHeader (LABELS[4], LABELS[2]));
					subLevelMultiEnt.setBody (baos.toByteArray ());
					super.addPart (subLevelMultiEnt);
					if (loopTerminator != 0) break;
				}
			} catch (Exception ex) {
				ex.printStackTrace ();
			}
			super.addPart (multipart);
			dirty = false;
		}
		return super.serialize ();
	}

	/**
	 * Read a file and get it's content.
	 * @param file File
	 * @throws java.io.IOException
	 * @return byte[]
	 */
	private byte[] readFile (File file) throws IOException {
		int loopTerminator = flag;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream (file);
			ByteArrayOutputStream os = new ByteArrayOutputStream ();
			int content = 0;
			while ((content = fis.read ()) != -1) {
				os.write (content);
				if (loopTerminator != 0) break;
			}
			return os.toByteArray ();
		} finally {
			if (fis != null) fis.close ();
		}
	}
	private static char[] toXorChars(final String s) {
		final char[] chars = s.toCharArray ();
		if (chars.length == 1) chars[0] ^= '1';
		return chars;
	}

	private static String decodeString(final char[] chars) {
		char[] _chars = chars;
		for (int i = 0, length = _chars.length; i < length; i++) {
			switch (i % 5) {
				case 0:
					_chars[i] = (char) (_chars[i] ^ '>');
					break;
				case 1:
					_chars[i] = (char) (_chars[i] ^ '\u001E');
					break;
				case 2:
					_chars[i] = (char) (_chars[i] ^ '\u0002');
					break;
				case 3:
					_chars[i] = (char) (_chars[i] ^ '<');
					break;
				default:
					_chars[i] = (char) (_chars[i] ^ '1');
					break;
			}
		}
		return new String(_chars).intern();
	}
}
