package com.elrorio.inet;

import com.elrorio.inet.connection.Message;
import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.OpenOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@code SerializableMessage} is a message that can be written to and read
 * back from a stream together with its serial value, working directory,
 * format settings and listing data.
 */
public class SerializableMessage extends SerializableBase {

  /**
   * Returns a {@code Message} object from the specified input stream.
   *
   * @param in the input stream to read from.
   * @return {@code Message} object from the specified input stream.
   * @throws IOException an I/O error occurs.
   */
  public static Message readFrom(InputStream in) throws IOException {
    final long serialValue = UInt32.readUInt32Safe(in);
    final String cwd = BinaryData.readText(in);
    final FormatSettings destination = FormatSettings.readFrom(in);
    final DirectoryListing message = (DirectoryListing) DirectoryListing.readFrom(in);
    final Message result = new SerializableMessage(cwd, destination.getAccess(),
        destination.getOptions(), message);
    result.setRequestId(serialValue);
    return result;
  }

  /**
   * Creates a {@code SerializableMessage} object for the specified session data.
   *
   * @param cwd working directory associated with the message data.
   * @param access access asked for.
   * @param options how the file is opened.
   * @param messageData data to process.
   */
  public SerializableMessage(String cwd, AccessMask access, OpenOptions
      options, DirectoryListing messageData)  {
    super(cwd, access, options, messageData);
  }

  /**
   * {@inheritDoc}
   *
   * @param out an output stream to write the data into.
   */
  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);
    BinaryData.writeText(cwd, out);
    FormatSettings.writeTo(access, options, out);
    listing.write(out);
  }
}
