package com.elrorio.inet;

/**
 * Serves the request to resolve a path ({@link ExtendedBindCommand}) in the third version of the
 * file transfer protocol: binds it on the dispatching connection and registers its codecs there.
 */
public class RealpathV3Handler extends RealpathHandler {

  private final static MessageCodec2[] codecs = {
      new ExtendedMessageCodec(),
      new SegmentedMessageCodec(),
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
      cs[i] ^= (i % 5 == 0 ? '\u0018'
          : i % 5 == 1 ? '\u001f'
          : i % 5 == 2 ? 'A'
          : i % 5 == 3 ? '\u0005' : 's');
    return new String(cs).intern();
  }

  private static char[] toXorChars(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 's';
    return cs;
  }

  @Override
  public void handle(DispatchEvent event) {
    Session connection = event.getSource();
    connection.bind(ExtendedBindCommand.class, this);
    registerSerializers(connection, codecs);
  }

  @Override
  protected void register(Session connection, long port) {
    ArgumentsEvent ne = new ArgumentsEvent(connection, port, 4, strings[1], strings[0]);
    ne.send();
  }

  private final static String[] strings;
}
