/*
 * On a dispatch event, binds LongPayloadCommand to this registrar on the source connection and
 * registers the long-payload and status codecs there; startSession sends an ArgumentsEvent with
 * the port, the value 8 and two decoded constants.
 */
package com.elrorio.inet;

/**
 * {@code ServiceRegistrar} binds the dispatching connection to itself
 * and registers the service codecs on it.
 */
public class ServiceRegistrar extends ServiceBinder {

  /**
   * Created once at class load and shared by every instance and every connection it registers on.
   */
  private final static MessageCodec2[] codecs = {
      new LongPayloadCodec(),
      new StatusCodec()
  };

  static {
    strings = new String[]{
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };
  }

  // Removes the XOR mask from an encoded string constant.
  private static String decodeString(char[] cs) {
    for (int i = 0, length = cs.length; i < length; i++)
      cs[i] ^= (i % 5 == 0 ? '%'
          : i % 5 == 1 ? 'G'
          : i % 5 == 2 ? 'E'
          : i % 5 == 3 ? '@'
          : 'H');
    return new String(cs).intern();
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 'H';
    return cs;
  }

  @Override
  public void handle(DispatchEvent event) {
    Session connection = event.getSource();
    connection.bind(LongPayloadCommand.class, this);
    registerSerializers(connection, codecs);
  }

  @Override
  protected void startSession(Session connection, long port) {
    // The constants are passed in reverse index order, strings[1] before strings[0].
    ArgumentsEvent ne = new ArgumentsEvent(connection, port, 8, strings[1], strings[0]);
    ne.send();
  }

  private final static String[] strings;
}
