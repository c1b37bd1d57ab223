package com.elrorio.inet;

import com.elrorio.inet.transport.ByteSink;
import com.elrorio.inet.transport.DataInput;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet carrying a raw data buffer.
 */

public class DataMessage2 extends TypedPacket implements ByteSerializable {

  public static final int PACKET_TYPE = 2;

  /**
   * Reads a data instance from specified stream.
   * @param in stream to parse data from.
   * @return an instance of this class that was parsed from specified stream,
   * or an empty one if reading fails.
   */
  public static DataMessage2 readFrom(InputStream in) {
	try {
		byte[] data = BinaryData.readBlockStrict(in);
		return new DataMessage2(data);
	} catch (Exception e) {
		return new DataMessage2(new byte[0]);
	}
  }

    /**
     * Reads a data instance from specified input.
     * @param in input to parse data from.
     * @return an instance of this class that was parsed from specified input.
     */
   public static TypedPacket readFrom(DataInput in) throws IOException {
    Assert.notNull(in);

    byte[] data = in.readBytes();
    return new DataMessage2(data);
  }

  /**
   * Buffer that has been parsed or is to be dumped to stream.
   */
  private final byte[] data;

  /**
   * Constructs a data instance using specified raw bytes.
   * @param data raw buffer bytes.
   */
  public DataMessage2(byte[] data) {
    super(PACKET_TYPE);

    Assert.notNull(data);

    this.data = data;
  }

  public byte[] getData() {
    return this.data;
  }

  @Override
  public void writeTo(OutputStream out) throws IOException {
    super.writeTo(out);

    BinaryData.writeBlockChecked(this.data,out);
  }

  @Override
  public void writeTo(ByteSink s) throws IOException {
    super.writeTo(s);

    s.writeBlock(this.data);
  }

  public boolean accept(MessageVisitor visitor) {
    return visitor.handleDataMessage2(this);
  }

  @Override
  public String toString() {
    return PREFIX;
  }
  private static final String PREFIX = decodeString(toKeyedChars(""));

  private static char[] toKeyedChars(String str) {
    char[] data = str.toCharArray();
    if (data.length == 1) {
      data[0] = (char)(data[0] ^ 6);
    }
    return data;
  }

  private static String decodeString(char[] data) {
    int len = data.length;
    for (int i = 0; i < len; i++) {
      data[i] = (char)(data[i] ^ ((char)((i % 5) == 0 ? 127
                                        :(i % 5) == 1 ? 42
                                        :(i % 5) == 2 ? 87
                                        :(i % 5) == 3 ? 54
                                        :6)));
    }
    return new String(data).intern();
  }
}
