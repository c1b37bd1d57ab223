/*
 * Creates channels that carry a local and a remote host/port pair, either by sending an open
 * request or from a request that was received. open goes through sendOpen, which packs both pairs
 * with encodeParameters, sends the request through the connection and builds the ChannelState from
 * the confirmation. openFromMessage builds the state from the request itself and reads the same
 * layout back. Each path takes one new id from connection.nextChannelId().
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChannelOpenMessage extends Channel {
  private final ConnectionParameters localParameters;

  private final ConnectionParameters remoteParameters;

  private static final String[] STRINGS = {
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars("")),
    decodeString(toKeyedChars(""))
  };

  /**
   * Nulls are rejected before any id is taken or any request is sent; the channel type sent is
   * STRINGS[2], while openFromMessage uses STRINGS[1].
   */
  public static ChannelOpenMessage open(long localChannelId, long initialWindowSize,
      ConnectionParameters localParameters, ConnectionParameters remoteParameters, Connection connection)
      throws IOException, ChannelOpenException {
    Assert.notNull(localParameters);
    Assert.notNull(remoteParameters);
    Assert.notNull(connection);

    ChannelState state = sendOpen(STRINGS[2], localChannelId, initialWindowSize, localParameters,
                                    remoteParameters, connection);

    return new ChannelOpenMessage(state, localParameters, remoteParameters, connection);
  }

  public static ChannelOpenMessage openFromMessage(long senderChannel, long initialWindowSize,
      ChannelOpenRequest m, Connection connection) throws IOException {
    Assert.notNull(m);
    Assert.notNull(connection);

    long churn = connection.nextChannelId();
    // Argument order matches sendOpen: type, new id (churn), the caller's sender channel and
    // window, then the peer's channel, window and max packet size, which here are taken from the
    // request.
    ChannelState state = new ChannelState(STRINGS[1], churn, senderChannel,
            initialWindowSize, m.getSenderChannel(), m.getInitialWindowSize(), m
                .getMaxPacketSize());

    ByteArrayInputStream pars = new ByteArrayInputStream(m.getData());

    // Reading order must match encodeParameters: the first block and uint32 become localParameters
    // and the next pair becomes remoteParameters. For example, data written for local ("a", 80)
    // and remote ("b", 22) is read back as exactly those pairs. STRINGS[0] is the charset name on
    // both sides.
    ConnectionParameters localParameters = new ConnectionParameters(
        new String(BinaryData.readBlockStrict(pars),
                                                                                         STRINGS[0]), UInt32
                                                                                                              .readUInt32AsInt(pars));

    ConnectionParameters remoteParameters = new ConnectionParameters(
        new String(BinaryData.readBlockStrict(pars),
                                                                                          STRINGS[0]), UInt32
                                                                                                               .readUInt32AsInt(pars));

    return new ChannelOpenMessage(state, localParameters, remoteParameters, connection);
  }

  protected static ChannelState sendOpen(String channelType, long senderChannel,
      long initialWindowSize, ConnectionParameters localParameters,
      ConnectionParameters remoteParameters, Connection connection)
      throws IOException, ChannelOpenException {
    long churn = connection.nextChannelId();
    byte[] data = encodeParameters(localParameters,remoteParameters);

    // If openChannel throws, no state is built; otherwise the peer's channel, window and max
    // packet size in the state come from the returned confirmation.
    ChannelOpenConfirmation cmf = connection.openChannel(new ChannelOpenRequest(channelType,
                                               churn,
                                               senderChannel,
                                               initialWindowSize,
                                               data));

    ChannelState state = new ChannelState(channelType, churn, senderChannel,
            initialWindowSize, cmf.getSenderChannel(), cmf.getInitialWindowSize(),
            cmf.getMaxPacketSize());

    return state;
  }

  /**
   * The layout is block(local host bytes), uint32 local port, block(remote host bytes), uint32
   * remote port; host strings become bytes using the charset name in STRINGS[0].
   */
  protected static byte[] encodeParameters(ConnectionParameters localParameters,
                                           ConnectionParameters remoteParameters)
      throws IOException {
      ByteArrayOutputStream pars = new ByteArrayOutputStream();
      BinaryData.writeBlockChecked(localParameters.getHost().getBytes(STRINGS[0]), pars);
      UInt32.writeIntValue(localParameters.getPort(), pars);
      BinaryData.writeBlockChecked(remoteParameters.getHost().getBytes(STRINGS[0]), pars);
      UInt32.writeIntValue(remoteParameters.getPort(), pars);
      return pars.toByteArray();
  }

  protected ChannelOpenMessage(ChannelState state, ConnectionParameters localParameters,
      ConnectionParameters remoteParameters, Connection connection) {
    super(state, connection);

    this.localParameters = localParameters;

    this.remoteParameters = remoteParameters;
  }

  public String getLocalHost() {
    return this.localParameters.getHost();
  }

  public int getLocalPort() {
    return this.localParameters.getPort();
  }

  public String getRemoteHost() {
    return this.remoteParameters.getHost();
  }

  public int getRemotePort() {
    return this.remoteParameters.getPort();
  }

  private static char[] toKeyedChars(String str) {
      char[] data = str.toCharArray();
      if (data.length == 1) {
        data[0] = (char)(data[0] ^ 75);
      }
      return data;
    }
    
  /**
   * Each char is XORed with a key that cycles every five positions; toKeyedChars first XORs
   * one-char inputs once more, and the results are interned.
   */
  private static String decodeString(char[] data) {
      int len = data.length;
      for (int i = 0; i < len; i++) {
        data[i] = (char)(data[i] ^ ((char)((i % 5) == 0 ? 110
                                          :(i % 5) == 1 ? 43
                                          :(i % 5) == 2 ? 86
                                          :(i % 5) == 3 ? 6
                                          :75)));
      }
      return new String(data).intern();
    }

}
