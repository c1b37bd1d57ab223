/*
 * Drives one FTP control connection and builds the data channels for transfers. Commands go out
 * through writeCommand with LINE_END appended, and readReply reads the reply, publishes it as an
 * event, stores it and throws on an error reply; sendCommand pairs the two. The data channel is
 * replaced by openActiveChannel or openDataChannel, and the open*Channel methods hand it their
 * command, so one of those must come first for anything but the constructor's default channel.
 * upgradeControlChannel wraps the control socket in TLS and keeps the plain one, which quit
 * switches back to. Every command prefix and message comes from the messages table, filled once in
 * the static block.
 */
package com.elrorio.inet.r;

import com.elrorio.inet.ftp2.DirectoryEvent;
import com.elrorio.inet.ftp2.FtpException;
import com.elrorio.inet.ftp2.TransferEvent;
import com.elrorio.inet.ssl.TlsNegotiator;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class FtpConnection {

	public static final int DEFAULT_PORT = 21;

	public static final int NO_FLAGS = 0;

	public static final char PROTECTION_CLEAR = 'C';

	public static final char PROTECTION_SAFE = 'S';

	public static final char PROTECTION_CONFIDENTIAL = 'E';

	public static final char PROTECTION_PRIVATE = 'P';

	/**
	 * Built by the same unmasking as the messages table and appended to every command that
	 * writeCommand sends.
	 */
	public static final String LINE_END = unmaskChars(charsOf(""));

	/**
	 * Supplies the host, timeout, encoding and event dispatch; the constructor reads it without a
	 * null check, so it must be non-null.
	 */
	private FtpsClient session = null;

	/**
	 * The current control socket, TLS-wrapped after implicit security or upgradeControlChannel;
	 * null only after disconnect, which is what isClosed tests.
	 */
	private Socket controlSocket = null;

	/**
	 * The unwrapped socket kept by upgradeControlChannel, so that quit can return to it and
	 * disconnect can close it.
	 */
	private Socket plainSocket = null;

	/**
	 * The TLS control socket set aside by saveSslSocket when restorePlainSocket switches back to
	 * the plain socket.
	 */
	private Socket sslSocket;

	private SSLContext sslContext = null;

	/**
	 * Channel that the open*Channel methods pass their command to; replaced by openActiveChannel
	 * and openDataChannel.
	 */
	private DataChannel dataChannel = null;

	/**
	 * Set by implicit security and by setProtectionLevel, and handed to every data channel created
	 * afterwards.
	 */
	private boolean secureData = false;

	private boolean extendedPassive = false;

	private String localAddress = null;

	/**
	 * When non-null, the two host arguments given to SocketDataChannel swap places.
	 */
	protected String hostOverride = null;

	/**
	 * When true, restorePlainSocket closes the TLS control socket before switching back to the
	 * plain one.
	 */
	protected boolean closeSslOnSwitch = true;

	private boolean clientMode = false;

	private String[] cipherSuites;

	private SessionValidator sessionValidator = null;

	/**
	 * Holds the last final reply, error replies included, because readReply stores it before
	 * checkReply throws.
	 */
	private FtpReply lastReply = null;

	/**
	 * Reader over replySocket's input, kept between calls; readReply builds a new one whenever
	 * controlSocket no longer matches replySocket.
	 */
	private BufferedReader replyReader;

	private Socket replySocket;

	/**
	 * Both bounds stay -1 unless set, and are read only through getMinPortOf and getMaxPortOf;
	 * openActiveChannel uses its own arguments.
	 */
	private int minPort = -1;

	private int maxPort = -1;

	/**
	 * When set and accepted by isAddressFormat, openDataChannel uses it in place of the host
	 * fields in the passive reply.
	 */
	private String passiveAddress = null;

	private String proxyHost = null;

	/**
	 * Default that loadProxySettings overwrites with the parameters' value.
	 */
	private int proxyPort = 1080;

	private String proxyUserId = null;

	private String proxyPassword = null;

	/**
	 * Safe to index here: the static block fills messages when the class initialises, before any
	 * instance exists.
	 */
	private String proxyType = messages[16];

	private Logger logger = null;

	/**
	 * Fifty command prefixes and messages, referenced by index throughout the class; each entry is
	 * unmasked and interned once.
	 */
	private static final String[] messages;

	static {
		// Filled in a local array and assigned to the final field only when complete.
		String[] strings = new String[50];
		strings[0] = unmaskChars(charsOf(""));
		strings[1] = unmaskChars(charsOf(""));
		strings[2] = unmaskChars(charsOf(""));
		strings[3] = unmaskChars(charsOf(""));
		strings[4] = unmaskChars(charsOf(""));
		strings[5] = unmaskChars(charsOf(""));
		strings[6] = unmaskChars(charsOf(""));
		strings[7] = unmaskChars(charsOf(""));
		strings[8] = unmaskChars(charsOf(""));
		strings[9] = unmaskChars(charsOf(""));
		strings[10] = unmaskChars(charsOf(""));
		strings[11] = unmaskChars(charsOf(""));
		strings[12] = unmaskChars(charsOf(""));
		strings[13] = unmaskChars(charsOf(""));
		strings[14] = unmaskChars(charsOf(""));
		strings[15] = unmaskChars(charsOf(""));
		strings[16] = unmaskChars(charsOf(""));
		strings[17] = unmaskChars(charsOf(""));
		strings[18] = unmaskChars(charsOf(""));
		strings[19] = unmaskChars(charsOf(""));
		strings[20] = unmaskChars(charsOf(""));
		strings[21] = unmaskChars(charsOf(""));
		strings[22] = unmaskChars(charsOf(""));
		strings[23] = unmaskChars(charsOf(""));
		strings[24] = unmaskChars(charsOf(""));
		strings[25] = unmaskChars(charsOf(""));
		strings[26] = unmaskChars(charsOf(""));
		strings[27] = unmaskChars(charsOf(""));
		strings[28] = unmaskChars(charsOf(""));
		strings[29] = unmaskChars(charsOf(""));
		strings[30] = unmaskChars(charsOf(""));
		strings[31] = unmaskChars(charsOf(""));
		strings[32] = unmaskChars(charsOf(""));
		strings[33] = unmaskChars(charsOf(""));
		strings[34] = unmaskChars(charsOf(""));
		strings[35] = unmaskChars(charsOf(""));
		strings[36] = unmaskChars(charsOf(""));
		strings[37] = unmaskChars(charsOf(""));
		strings[38] = unmaskChars(charsOf(""));
		strings[39] = unmaskChars(charsOf(""));
		strings[40] = unmaskChars(charsOf(""));
		strings[41] = unmaskChars(charsOf(""));
		strings[42] = unmaskChars(charsOf(""));
		strings[43] = unmaskChars(charsOf(""));
		strings[44] = unmaskChars(charsOf(""));
		strings[45] = unmaskChars(charsOf(""));
		strings[46] = unmaskChars(charsOf(""));
		strings[47] = unmaskChars(charsOf(""));
		strings[48] = unmaskChars(charsOf(""));
		strings[49] = unmaskChars(charsOf(""));
		messages = strings;
	}

	/**
	 * Initializes the connection using the specified session object.
	 */
	public static FtpConnection connect(FtpsClient session, ConnectionParameters params, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
		// Differs from connectSecure only in passing false for implicit security, so the control
		// channel starts in the clear.
		return new FtpConnection(session, params, sslContext, cipherSuites, logger, false);
	}

	/**
	 * Initializes the connection using the specified session object. The
	 * connection is immediately secured.
	 */
	public static FtpConnection connectSecure(FtpsClient session, ConnectionParameters params, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
		// Passes true for implicit security: TLS is set up on the new socket before the greeting
		// is read, and data channels start secured.
		return new FtpConnection(session, params, sslContext, cipherSuites, logger, true);
	}

	protected FtpConnection(FtpsClient session, ConnectionParameters params, SSLContext sslContext, String[] suites, Logger logger, boolean implicitSecurity)
			throws FtpException {

		Assert.notNull(params);
		Assert.notNull(sslContext);
		Assert.notNull(logger);

		this.session = session;
		this.logger = logger;
		this.sslContext = sslContext;
		cipherSuites = suites;
		setSessionValidator(session.getSessionValidator());

		try {
			controlSocket = params.createSocket();
			// autoClose is true here, so closing the TLS socket also closes the socket beneath it,
			// and plainSocket stays null.
			if (implicitSecurity) {
				controlSocket = wrapSocket(controlSocket, true);
			}

			// Proxy settings are loaded before any passive channel is built, because
			// openDataChannel reads them.
			loadProxySettings(params);

			// The default channel has port 0; clientMode is still false at this point because
			// nothing in the constructor sets it.
			if (hostOverride != null) {
				dataChannel = new SocketDataChannel(this, this, session.getHost(), params.getHost(), 0, session.getTimeout(), implicitSecurity, clientMode);
			} else {
				dataChannel = new SocketDataChannel(this, this, params.getHost(), session.getHost(), 0, session.getTimeout(), implicitSecurity, clientMode);
			}

			secureData = implicitSecurity;
			// The timeout is applied before the greeting is read, so a silent server fails within
			// the session timeout.
			applyTimeout(controlSocket);
			// Reads the server's greeting; an error reply throws, and construction fails with an
			// FtpException.
			readReply();
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	public void disconnect() {
		// closeSocket swallows every exception, including the NullPointerException for a null
		// plainSocket, so disconnect also works without an upgrade or when called twice.
		closeSocket(controlSocket);
		closeSocket(plainSocket);

		if (dataChannel != null) {
			dataChannel.close();
		}

		controlSocket = null;
		plainSocket = null;
		dataChannel = null;
	}

	/**
	 * Any exception from close is ignored, a null socket included.
	 */
	private void closeSocket(Socket socket) {
		try {
			socket.close();
		} catch (Exception ignored) {
		}
	}

	public boolean isClosed() {
		return controlSocket == null;
	}

	private void ensureOpen() {
		// Only sendCommand checks this; writeCommand and readReply do not.
		if (isClosed()) {
			throw new IllegalStateException(messages[31]);
		}
	}

	private boolean isAddressFormat(String ipAddress) {
		// Copies the whole string and accepts it when the tokenizer splits it into exactly four
		// tokens.
		String result = ipAddress.substring(0, ipAddress.length());
		StringTokenizer st = new StringTokenizer(result, "");
		return st.countTokens() == 4;
	}

	private void loadProxySettings(ConnectionParameters params) {
		proxyHost = params.getProxyHost();
		proxyPort = params.getProxyPort();
		proxyUserId = params.getProxyUserId();
		proxyPassword = params.getProxyPassword();
		proxyType = params.getProxyType();
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public synchronized void setClientMode(boolean clientMode) {
		this.clientMode = clientMode;

		// Only a current SocketDataChannel is updated here; channels created later receive the
		// field.
		if (dataChannel != null) {
			if (dataChannel instanceof SocketDataChannel) {
				((SocketDataChannel) dataChannel).setClientMode(clientMode);
			}
		}
	}

	public void setPassiveAddress(String passiveAddress) throws FtpException {
		// A value that isAddressFormat rejects throws and leaves the previous passive address in
		// place.
		if (isAddressFormat(passiveAddress)) {
			this.passiveAddress = passiveAddress;
		} else {
			throw new FtpException(messages[25]);
		}
	}

	public synchronized boolean isClientMode() {
		return clientMode;
	}

	/**
	 * Synchronised so that one thread's command and reply cannot interleave with another's.
	 */
	public synchronized FtpReply sendCommand(String command) throws FtpException {
		ensureOpen();
		writeCommand(command);
		return readReply();
	}

	public synchronized FtpReply getLastReply() {
		return lastReply;
	}

	public synchronized void writeCommand(String command) throws FtpException {
		Assert.notNull(command);
		try {
			OutputStream out = controlSocket.getOutputStream();
			// The session's encoding is used when set, else the platform default; readReply
			// decodes with the same choice.
			if (session.getEncoding() != null) {
				out.write((command + LINE_END).getBytes(session.getEncoding()));
			} else {
				out.write((command + LINE_END).getBytes());
			}
			// Flushed so that the command has left before the caller waits for its reply.
			out.flush();

			// The event carries the command as sent, before the logging choice below.
			session.fireEvent(new DirectoryEvent(session, command));

			// commands with this prefix are logged with a fixed text instead of their arguments
			if (command != null && command.startsWith(messages[39])) {
				logger.info(messages[40]);
			} else {
				logger.info(command);
			}
		} catch (Exception ex) {
			logger.error(ex);
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	public synchronized FtpReply readReply() throws FtpException {
		try {
			// one reader for the control socket's replies, so that no reply it read ahead is lost
			if (replySocket != controlSocket) {
				if (session.getEncoding() != null) {
					replyReader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream(), session.getEncoding()));
				} else {
					replyReader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
				}
				replySocket = controlSocket;
			}
			BufferedReader reader = replyReader;

			FtpReply reply = FtpReply.read(reader);

			// Each multiline part is logged and reading goes on until a final reply; only that one
			// becomes the event and lastReply.
			while (reply.isMultiline()) {
				logger.info(reply.toString());
				reply = FtpReply.read(reader);
			}

			session.fireEvent(new TransferEvent(session, reply.toString()));
			logger.info(reply.toString());

			// Stored before checking, so after a thrown error reply getLastReply still returns it.
			lastReply = reply;
			checkReply(reply);
			return reply;
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	private static void checkReply(FtpReply reply) throws FtpException {
		if (reply.isError()) {
			// The reply's text becomes the exception message, which sendSafeCommand matches on.
			throw new FtpException(reply.toString());
		}
	}

	public boolean isCloseSslOnSwitch() {
		return closeSslOnSwitch;
	}

	public void setCloseSslOnSwitch(boolean closeSslOnSwitch) {
		this.closeSslOnSwitch = closeSslOnSwitch;
	}

	public synchronized void setExtendedPassive(boolean extendedPassive) {
		this.extendedPassive = extendedPassive;
	}

	public synchronized boolean isExtendedPassive() {
		return extendedPassive;
	}

	public FtpReply sendRequest(String value) throws FtpException {
		Assert.notNull(value);
		return sendCommand(messages[45] + value);
	}

	public FtpReply sendQuery(String value) throws FtpException {
		Assert.notNull(value);
		return sendCommand(messages[2] + value);
	}

	public void sendAction(String value) throws FtpException {
		// Unlike its neighbours this has no null check, so a null value is concatenated as the
		// text "null".
		sendCommand(messages[22] + value);
	}

	public void sendCheck(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[38] + value);
	}

	public void sendBareCommand() throws FtpException {
		sendCommand(messages[48]);
	}

	public void sendPathCommand(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[42] + value);
	}

	public void sendSimpleCommand() throws FtpException {
		sendCommand(messages[34]);
	}

	public void sendModeCommand(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[46] + value);
	}

	public void sendOptionCommand(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[32] + value);
	}

	public void sendOptionalCommand() throws FtpException {
		try {
			// Error replies and I/O failures are both ignored, since sendCommand reports them as
			// FtpException; on a closed connection ensureOpen still throws IllegalStateException.
			sendCommand(messages[47]);
		} catch (FtpException ignored) {
		}
	}

	public synchronized void openActiveChannel(int minPort, int maxPort) throws FtpException {
		// The previous channel is closed before it is replaced; dataChannel is null after
		// disconnect, so this throws there.
		dataChannel.close();
		dataChannel = new ActiveDataChannel(this, minPort, maxPort, secureData, sslContext);
		// The port sent is the one the listener actually bound inside the range.
		String portArguement = buildPortArgument(((ActiveDataChannel) dataChannel).getLocalPort());
		sendCommand(messages[12] + portArguement);
	}

	private String buildPortArgument(int port) throws FtpException {
		try {
			String ip = null;

			// localAddress, when set, replaces the control socket's local address in the argument.
			if (localAddress == null) {
				ip = controlSocket.getLocalAddress().getHostAddress().replace('.', ',');
			} else {
				ip = localAddress.replace('.', ',');
			}

			int p1 = port / 256;
			int p2 = port % 256;

			return ip + ',' + p1 + ',' + p2;
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	public synchronized void openDataChannel(boolean extendedPassive) throws FtpException {
		FtpReply reply;
		// The extendedPassive field, set by setExtendedPassive, picks which of the two commands is
		// sent.
		if (!this.extendedPassive) {
			reply = sendCommand(messages[30]);
		} else {
			reply = sendCommand(messages[29]);
		}

		String rstring = reply.getText();
		String IP = "";
		int num = 0;

		if (!this.extendedPassive) {
			// reply holds h1,h2,h3,h4,p1,p2, optionally in parentheses
			if (rstring.indexOf(40) == -1) {
				StringTokenizer st = new StringTokenizer(rstring, "");
				if (st.countTokens() != 6) {
					throw new FtpException(messages[28]);
				}
			} else {
				rstring = rstring.substring(rstring.indexOf(40) + 1, rstring.indexOf(41));
			}

			if (StringTools.isValidString(passiveAddress)) {
				if (isAddressFormat(passiveAddress)) {
					IP = passiveAddress;
					// The four host fields are dropped unread, leaving "19,137" in the example.
					for (int i = 0; i < 4; i++) {
						rstring = rstring.substring(rstring.indexOf(44) + 1, rstring.length());
					}
				} else {
					throw new FtpException(messages[25]);
				}
			} else {
				// Each pass moves one host field into IP and cuts it off the reply, leaving the
				// two port fields; the separator literal is appended after the first three fields
				// only.
				for (int i = 0; i < 4; i++) {
					IP += rstring.substring(0, rstring.indexOf(44));
					rstring = rstring.substring(rstring.indexOf(44) + 1, rstring.length());
					if (i != 3) {
						IP += "";
					}
				}
			}

			int p1 = Integer.parseInt(rstring.substring(0, rstring.indexOf(44)));
			int p2 = Integer.parseInt(rstring.substring(rstring.indexOf(44) + 1, rstring.length()));

			// For "19,137", p1 = 19 and p2 = 137 give 19 * 256 + 137 = 5001.
			num = (p1 * 256) + p2;
		} else {
			// In extended mode the host is the control connection's peer and only the port is
			// taken from the reply text.
			IP = controlSocket.getInetAddress().getHostAddress();
			num = Integer.parseInt(parseReplyText(rstring));
		}

		// hostOverride swaps the two host arguments, and a configured proxy host selects the
		// constructor that also takes the proxy settings.
		if (hostOverride != null) {
			if (proxyHost == null) {
				dataChannel = new SocketDataChannel(this, this, session.getHost(), IP, num, session.getTimeout(), secureData, clientMode);
			} else {
				dataChannel = new SocketDataChannel(this, this, session.getHost(), IP, num, session.getTimeout(), secureData, clientMode, proxyHost, proxyPort, proxyUserId, proxyPassword,
						proxyType);
			}
		} else {
			if (proxyHost == null) {
				dataChannel = new SocketDataChannel(this, this, IP, session.getHost(), num, session.getTimeout(), secureData, clientMode);
			} else {
				dataChannel = new SocketDataChannel(this, this, IP, session.getHost(), num, session.getTimeout(), secureData, clientMode, proxyHost, proxyPort, proxyUserId, proxyPassword,
						proxyType);
			}
		}
	}

	public void sendMarkerCommand(String value) throws FtpException {
		sendCommand(messages[43] + value);
	}

	public void sendTypeCode(char type) throws FtpException {
		sendCommand(messages[26] + type);
	}

	public void sendLengthCommand(int length) throws FtpException {
		sendCommand(messages[17] + length);
	}

	public void sendRangeCommand(int start, int length) throws FtpException {
		sendCommand(messages[17] + start + messages[41] + length);
	}

	public void setMaxPort(int maxPort) {
		this.maxPort = maxPort;
	}

	public void setMinPort(int minPort) {
		this.minPort = minPort;
	}

	public synchronized Socket openRetrieveChannel(String file) throws FtpException {
		// The file must be non-null; messages[9] is the assertion's message.
		Assert.notNull(file, messages[9]);
		return dataChannel.acceptConnection(messages[24] + file);
	}

	public synchronized Socket openStoreChannel(String file) throws FtpException {
		Assert.notNull(file, messages[9]);
		return dataChannel.acceptConnection(messages[10] + file);
	}

	public synchronized Socket openListChannel(String path) throws FtpException {
		// A null path sends the command without an argument.
		return path != null ? dataChannel.acceptConnection(messages[20] + path) : dataChannel.acceptConnection(messages[19]);
	}

	public synchronized Socket openNameListChannel(String path) throws FtpException {
		return dataChannel.acceptConnection(messages[21] + path);
	}

	/** @pre userName != null; */
	public synchronized void login(String userName, String password) throws FtpException {
		Assert.notNull(userName);
		Assert.notNull(password);
		// If the first command draws an error reply it throws, and the password command is never
		// sent.
		sendCommand(messages[3] + userName);
		sendCommand(messages[4] + password);
	}

	public void sendAbort() throws FtpException {
		sendCommand(messages[27]);
	}

	public void sendRename(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[36] + value);
	}

	public void sendDelete(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[15] + value);
	}

	public void sendRemove(String value) throws FtpException {
		Assert.notNull(value);
		sendCommand(messages[1] + value);
	}

	public String getSystemName() throws FtpException {
		return sendCommand(messages[11]).getText();
	}

	public synchronized Socket openNlstChannel(String path) throws FtpException {
		Assert.notNull(path);
		// The path is asserted non-null, so only its length matters: an empty path sends the
		// command alone, any other path follows one space.
		String command = messages[49] + ((path != null && path.length() > 0) ? " " + path : "");
		return dataChannel.acceptConnection(command);
	}

	public synchronized Socket openMlsdChannel(String path) throws FtpException {
		Assert.notNull(path);
		String command = messages[6] + ((path.length() > 0) ? " " + path : "");
		return dataChannel.acceptConnection(command);
	}

	public String getCurrentDirectory() throws FtpException {
		return sendCommand(messages[37]).getText();
	}

	public String getSystemStatus() throws FtpException {
		return sendCommand(messages[18]).getText();
	}

	public String sendStatusQuery(String value) throws FtpException {
		return sendCommand(messages[14] + value).getText();
	}

	public String sendInfoQuery(String value) throws FtpException {
		return sendCommand(messages[23] + value).getText();
	}

	public FtpReply sendNoopCommand() throws FtpException {
		return sendCommand(messages[5]);
	}

	public synchronized void upgradeControlChannel(String type) throws FtpException {
		// The command's reply must be a success before wrapping; an error reply throws and the
		// socket stays plain.
		sendCommand(messages[0] + type);
		plainSocket = controlSocket;
		// autoClose is false, so closing the TLS socket leaves the plain socket open for quit; the
		// next readReply builds a reader over the new socket.
		controlSocket = wrapSocket(controlSocket, false);
	}

	private String parseReplyText(String replyText) throws FtpException {
		int indexFirst = 0;
		int indexLast = 0;

		// The first branch takes the text between two markers, the second from a marker to the
		// end; the first token of that text is returned, and a reply with neither marker throws.
		if (replyText.indexOf("") != -1) {
			indexFirst = replyText.indexOf("");
			indexLast = replyText.indexOf("");
		} else if (replyText.indexOf("") != -1) {
			indexFirst = replyText.indexOf("");
			indexLast = replyText.length();
		} else {
			throw new FtpException(messages[13]);
		}

		String result = replyText.substring(indexFirst + 1, indexLast);

		StringTokenizer st = new StringTokenizer(result.substring(0, result.length()), "");
		return st.nextToken();
	}

	private Socket wrapSocket(Socket socket, boolean autoClose) throws FtpException {
		SSLSocketFactory factory = sslContext.getSocketFactory();
		boolean checkName = checksHostName();
		// Without the host check the TLS peer name is the socket's peer host name, which
		// InetAddress may resolve by reverse lookup.
		String host = checkName ? session.getHost() : socket.getInetAddress().getHostName();
		int port = socket.getPort();
		try {
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
			sslSocket.setUseClientMode(true);
			if (checkName) {
				TlsNegotiator.checkHostName(sslSocket);
			}

			// Suites are set before getSession below, which starts the handshake if none has
			// happened yet.
			if (cipherSuites != null) {
				sslSocket.setEnabledCipherSuites(cipherSuites);
			}

			// A validator sees the TLS session only until it reports itself validated; later wraps
			// skip it.
			if (sessionValidator != null && !sessionValidator.isValidated()) {
				sessionValidator.validate(sslSocket.getSession());
			}

			return sslSocket;
		} catch (IOException ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	/**
	 * @return whether the server's certificate must be for the host as the user gave it (the socket
	 *         may go to a proxy): with the default trust, no validator of the user's, and a host name
	 */
	private boolean checksHostName() {
		String host = session.getHost();
		try {
			// SSLContext.getDefault() is compared by identity, so only that very instance counts
			// as the default trust, and an unavailable default means no host check.
			return sessionValidator == null && sslContext == SSLContext.getDefault() && host != null
				&& !TlsNegotiator.isAddress(host);
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	public void quit() throws FtpException {
		sendCommand(messages[33]);
		// The command's reply must succeed before the control channel switches back.
		restorePlainSocket();
	}

	private void restorePlainSocket() throws FtpException {
		if (closeSslOnSwitch) {
			if (controlSocket instanceof SSLSocket) {
				try {
					// This close throws FtpException without the cause, unlike the other failures
					// here.
					controlSocket.close();
				} catch (Exception ex) {
					throw new FtpException(ex.getMessage());
				}
			}
		}

		// Only an upgraded connection has a plain socket; after implicit security the control
		// socket stays TLS.
		if (plainSocket != null) {
			try {
				// The TLS socket is set aside before controlSocket is overwritten; if
				// closeSslOnSwitch was true it is already closed.
				saveSslSocket();
				controlSocket = plainSocket;
			} catch (Exception ex) {
				throw new FtpException(ex.getMessage(), ex);
			}
		}
	}

	private void saveSslSocket() {
		if (controlSocket instanceof SSLSocket) {
			sslSocket = controlSocket;
		}
	}

	public void sendSafeCommand() throws FtpException {
		try {
			sendCommand(messages[7]);
		} catch (FtpException ex) {
			// Only an error whose message begins with messages[8] is ignored; since checkReply
			// uses the reply text as the message, that is a prefix match on the server's reply.
			if (!ex.getMessage().startsWith(messages[8])) {
				throw ex;
			}
		}
	}

	public synchronized void setProtectionLevel(char level) throws FtpException {
		// The command is sent first, so an error reply leaves secureData unchanged.
		sendCommand(messages[44] + level);
		// Only PROTECTION_PRIVATE makes later data channels secure; the other levels turn it off,
		// and a channel already built keeps its setting.
		secureData = (level == PROTECTION_PRIVATE);
	}

	private void applyTimeout(Socket socket) throws FtpException {
		try {
			// Per Socket, zero means reads wait forever.
			socket.setSoTimeout(session.getTimeout());
		} catch (Exception ex) {
			throw new FtpException(ex.getMessage(), ex);
		}
	}

	public Socket openAppendChannel(String path) throws FtpException {
		// An empty path sends the command alone, any other path follows one space.
		String command = messages[35] + ((path.length() > 0) ? " " + path : "");
		return dataChannel.acceptConnection(command);
	}

	public SessionValidator getSessionValidator() {
		return sessionValidator;
	}

	/**
	 * @param sessionValidator
	 *            The sessionValidator to set.
	 */
	public void setSessionValidator(SessionValidator sessionValidator) {
		this.sessionValidator = sessionValidator;
	}

	/** Provides access to private methods */
	static Socket wrapSocketFor(FtpConnection connection, Socket socket, boolean useClientMode) throws FtpException {
		// The flag is passed as wrapSocket's autoClose argument.
		return connection.wrapSocket(socket, useClientMode);
	}

	/** Provides access to private methods */
	static void applyTimeoutFor(FtpConnection connection, Socket socket) throws FtpException {
		connection.applyTimeout(socket);
	}

	/** Provides access to private fields */
	static int getMinPortOf(FtpConnection connection) {
		return connection.minPort;
	}

	/** Provides access to private fields */
	static int getMaxPortOf(FtpConnection connection) {
		return connection.maxPort;
	}

	/** Provides access to private fields */
	static Logger getLoggerOf(FtpConnection connection) {
		return connection.logger;
	}

	/** Provides access to private fields */
	static FtpsClient getSessionOf(FtpConnection connection) {
		return connection.session;
	}

	/** Provides access to private fields */
	static SSLContext getSslContextOf(FtpConnection connection) {
		return connection.sslContext;
	}

	private static char[] charsOf(String value) {
		char[] chars = value.toCharArray();
		// A single character gets an extra XOR with 104 before unmaskChars, whose index 0 XORs
		// with 56, so its net mask is 104 ^ 56 = 80.
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 104);
		}
		return chars;
	}

	// XORs each char with a key that cycles through five values
	private static String unmaskChars(char[] chars) {
		char mask;
		for (int i = 0, n = chars.length; i < n; i++) {
			// The key is picked by index modulo 5; for example index 7 gives 7 % 5 = 2, so mask
			// 77.
			switch (i % 5) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 66;
					break;
				default:
					mask = 104;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning lets equal entries share one String instance.
		return new String(chars).intern();
	}

}
