/*
 * Runs a remote file session over a ProtocolClient. It keeps a current remote directory and a
 * current local root, and resolves relative names against them. Listing, directory, delete,
 * rename, attribute, download and upload calls become VirtualFile operations and protocol
 * requests, picked by the connection's mode. Byte copying goes to an AbstractTransfer strategy
 * (stream, line or MIME aware), which reaches back through the package-level static accessors for
 * buffers, the connection, the remote directory and events. Most public methods synchronize on the
 * client and need connect to have succeeded. cancel works from another thread through a volatile
 * flag that the batch loops poll.
 */
package com.elrorio.inet.connection;

import com.elrorio.inet.Descriptor;
import com.elrorio.inet.DescriptorV3;
import com.elrorio.inet.DescriptorV4;
import com.elrorio.inet.DescriptorV5;
import com.elrorio.inet.DescriptorV6;
import com.elrorio.inet.FileInfoQuery;
import com.elrorio.inet.NonRetryableException;
import com.elrorio.inet.ProfileRegistry;
import com.elrorio.inet.ReaderInfo;
import com.elrorio.inet.ReplyCodeValidator;
import com.elrorio.inet.FileInfoFilter;
import com.elrorio.inet.WildcardFileFilter;
import com.elrorio.inet.event.ChangeDirectoryEvent;
import com.elrorio.inet.event.ClientEvent;
import com.elrorio.inet.event.ClientListener;
import com.elrorio.inet.event.ConnectedEvent;
import com.elrorio.inet.event.CreateDirectoryEvent;
import com.elrorio.inet.event.DeleteDirectoryEvent;
import com.elrorio.inet.event.DeleteFileEvent;
import com.elrorio.inet.event.DisconnectedEvent;
import com.elrorio.inet.event.ListingEvent;
import com.elrorio.inet.event.RenameFileEvent;
import com.elrorio.inet.hostkeys.HostKeyStore;
import com.elrorio.inet.hostkeys.HostKeyVerifier;
import com.elrorio.inet.hostkeys.KnownHosts;
import com.elrorio.inet.hostkeys.KnownHostsStore;
import com.elrorio.inet.hostkeys.SftpConnectionSettings;
import com.elrorio.inet.ssh.SshTransport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.vfs.FileSystems;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseCheck;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.Wildcard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class RemoteFileClient {

	/**
	 * Five-entry key read by decryptString: the char at index i is XORed with the entry at i % 5,
	 * so the key repeats every five chars.
	 */
	private static final int[] txt_mask = { 122, 110, 83, 39, 103 };

	/**
	 * Text pieces looked up by index across the class: assertion and error texts, log lines,
	 * system property keys, the patterns handed to Wildcard, and the path changeToRoot moves to,
	 * which the tree walkers also skip in listings. The array is built once when the class loads,
	 * so an index used anywhere must keep meaning the same entry.
	 */
	private static final String[] messages = { decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")), decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")), decryptString(toMaskedChars("")), decryptString(toMaskedChars("")), decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")), decryptString(toMaskedChars("")), decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")), decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")), decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")),
			decryptString(toMaskedChars("")) };

	// ------------------------------------------------------------------------------------------------
	// class/file system variables
	// ------------------------------------------------------------------------------------------------
	private VirtualFile localRoot = null;
	/**
	 * Null until connect sets it from the server's readLink answer; it is the base
	 * PathUtils.resolve uses for every relative remote name.
	 */
	private VirtualFile remoteDir = null;
	/**
	 * Read inside the constructor body, which works because field initializers run before that
	 * body.
	 */
	private FileSystems fileSystemFactory = FileSystems.local();
	/**
	 * Replaced on each connect; disconnect closes it but keeps the reference, which is why
	 * isConnected also asks isClosed.
	 */
	private ProtocolClient connection = null;
	/**
	 * Never changed in place: addListener and removeListener build a modified clone and swap the
	 * reference, so a fireEvent loop already iterating keeps the list it started with.
	 */
	private LinkedList listeners = new LinkedList();
	private ClientLog logger = null;
	private ConnectionFactory settings = null;
	/**
	 * Settings object owned by this client; the setters below change it and connect reads it, so
	 * edits apply from the next connect.
	 */
	private SftpConnectionSettings connectionConfig = null;
	private String homeDirectory = null;
	private String lineTerminator = null;
	/**
	 * Strategy that copies the bytes of every transfer; it starts as binary and is replaced by
	 * setTextMode, setBinaryMode and setSecure, keeping its kind across reconnects.
	 */
	private AbstractTransfer state = new StreamTransfer(this);
	/**
	 * Volatile so that a cancel from another thread is seen by loops running inside synchronized
	 * methods; only resetCancel clears it.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Only connect changes it, by counting failures, and nothing lowers it, so the version 3
	 * fallback in connect happens on the first failure this client sees.
	 */
	private int connectAttempts = 0;
	/**
	 * Zero, like writeBufferSize, means the buffer is sized from the SSH transport's packet size
	 * by createReadBuffer; a positive value is used as given.
	 */
	private int readBufferSize = 0;
	private int writeBufferSize = 0;
	/**
	 * Copied into the ConnectionParameters on each connect, together with receiveBufferSize, so a
	 * change takes effect from the next connect.
	 */
	private int sendBufferSize = -1;
	private int receiveBufferSize = -1;
	public static final int MODE_DEFAULT = 0;
	/**
	 * Buffer size used when no size is set and the transport gives none or gives a packet size too
	 * small to use.
	 */
	private static int defaultBufferSize = 4096;
	private static final ProfileRegistry handlerFactory;

	static {
		// Shared by all clients. getFirst, getSecond and getThird map the connection's mode to the
		// request objects for path encoding, file info queries and setting an attribute code.
		handlerFactory = new ProfileRegistry(new Descriptor[] { new DescriptorV3(),
				new DescriptorV4(), new DescriptorV5(), new DescriptorV6() });
	}

	// ------------------------------------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------------------------------------
	public void setCredentials(String username, String password) {
		// Both values live in the client's settings and are read by connect; sendUser reconnects
		// so that a new user name takes effect.
		this.connectionConfig.setUsername(username);
		this.connectionConfig.setPassword(password);
	}
	
	public void setHostAndPort(String hostName, int port) {
		this.connectionConfig.setHostname(hostName);
		this.connectionConfig.setPortNumber(port);
	}
	
	public void setHost(String hostName) {
		this.connectionConfig.setHost(hostName);
	} 

	public static void clearProxyProperties() {
		// Removes four JVM-wide system properties whose names come from messages, then writes the
		// set back; every client in the JVM sees the change.
		Properties systemProperties = System.getProperties();
		systemProperties.remove(messages[4]);
		systemProperties.remove(messages[7]);
		systemProperties.remove(messages[5]);
		systemProperties.remove(messages[6]);
		System.setProperties(systemProperties);
	}

	// ------------------------------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------------------------------
	public RemoteFileClient(SftpConnectionSettings sshConn) {
		// Uses the constructor that binds sshConn's host key store as the log settings' listener.
		this(sshConn, new File(""));
	}

	public RemoteFileClient(SftpConnectionSettings sshConn,
			ConnectionFactory connSettings) {
		this(sshConn, new File(""), connSettings);
	}

	public RemoteFileClient(SftpConnectionSettings sshConn, File localDir) {
		// After chaining, only this path binds the host key store of sshConn as the log settings'
		// listener; connect later rebinds the listener to the settings' verifier.
		this(sshConn, localDir, new ConnectionFactory());
		this.settings.getLogSettings().setListener(sshConn.getHostKeyStore());
	}

	public RemoteFileClient(SftpConnectionSettings sshConn, File localDir,
			ConnectionFactory connSettings) {
		// The argument checks run before the license test, so bad arguments fail with their
		// assertion message first; an invalid license throws RuntimeException with the checker's
		// message and no client is built.
		Assert.notNull(sshConn);
		Assert.notNull(localDir);
		Assert.isTrue(localDir.isDirectory(), messages[9] + localDir);
		Assert.notNull(connSettings);
		LicenseCheck license = new LicenseCheck();
		if (license.isValid())
			this.connectionConfig = new SftpConnectionSettings(sshConn);
		else
			throw new RuntimeException(license.getMessage());
		// The local root is a VirtualFile from the local file system; getLocalDirectory turns it
		// back into a File on each call.
		this.localRoot = this.fileSystemFactory.getFile(localDir.getPath());
		this.settings = connSettings;
		// The log comes from the settings, so setLogStream must change the settings first and then
		// rebuild it.
		this.logger = this.settings.createLog();
	}

	public void addListener(ClientListener listener) {
		// Null is refused here, so fireEvent never dispatches to a null listener.
		Assert.notNull(listener);
		LinkedList list = (LinkedList) this.listeners.clone();
		list.add(listener);
		synchronized (this) {
			this.listeners = list;
		}
	}

	public void removeListener(ClientListener listener) {
		// Removing a listener that was never added leaves an equal list in place.
		LinkedList list = (LinkedList) this.listeners.clone();
		list.remove(listener);
		synchronized (this) {
			this.listeners = list;
		}
	}

	public int getPort() {
		return this.connectionConfig.getPort();
	}

	public void setPort(int port) {
		this.connectionConfig.setPort(port);
	}

	/** The line separator of text mode transfers to the server, when the server names none. */
	public void setLineTerminator(String lineTerminator) {
		this.lineTerminator = lineTerminator;
	}

	String getLineTerminator() {
		return this.lineTerminator;
	}

	/** @return the connection to the server, null before the first connect */
	public synchronized ProtocolClient getConnection() {
		return this.connection;
	}

	/**
	 * Unsynchronized package read of the connection field, for callers that hold a client but not
	 * its lock.
	 */
	static ProtocolClient getConnection(RemoteFileClient client) {
		return client.connection;
	}

	public synchronized int getMode() {
		// The mode is the current transfer strategy's, not the connection's.
		return this.state.getMode();
	}

	public synchronized void setTextMode() {
		checkConnected();
		// Needs a live connection; the new LineTransfer is bound to this client and used by every
		// later transfer.
		this.state = new LineTransfer(this);
	}

	public synchronized void setBinaryMode() {
		checkConnected();
		this.state = new StreamTransfer(this);
	}

	public synchronized void setSecure(boolean enable) {
		checkConnected();
		// When the connection's mode is below 4 the call returns quietly and the current strategy
		// stays; otherwise true selects MimeAwareTransfer and false falls back to binary.
		if ((this.connection.getMode()) < 4)
			return;
		if (enable)
			this.state = new MimeAwareTransfer(this);
		else
			setBinaryMode();
	}

	public void setWriteBufferSize(int bytes) {
		setWriteBufferSize2(bytes);
	}

	public int getWriteBuffer() {
		return getWriteBufferSize();
	}

	public void setWriteBufferSize2(int writeBufferSize) {
		// Accepts zero and any positive size; zero hands sizing to createWriteBuffer, and a
		// negative value such as -1 fails with messages[13] followed by the value.
		Assert.isTrue((writeBufferSize > 0) || (writeBufferSize == 0), messages[13] + writeBufferSize);
		this.writeBufferSize = writeBufferSize;
	}

	public int getWriteBufferSize() {
		return this.writeBufferSize;
	}

	public void setReadBufferSize(int readBufferSize) {
		Assert.isTrue((readBufferSize > 0) || (readBufferSize == 0), messages[13] + readBufferSize);
		this.readBufferSize = readBufferSize;
	}

	public int getReadBufferSize() {
		return this.readBufferSize;
	}

	public void setHomeDirectory(String dir) {
		Assert.notNull(dir);
		this.homeDirectory = dir;
	}
 
	public String getHomeDirectory() {
		return this.homeDirectory;
	}

	public synchronized void setDebugLogging(boolean enabled) {
		// The level goes to the settings, for logs created later, and to the current log, so both
		// agree.
		Logger.Level level = enabled ? Logger.Level.FINE : Logger.Level.OFF;
		this.settings.setLogLevel(level);
		this.logger.setLevel(level);
	}

	public synchronized void setLogStream(PrintStream stream) {
		// Refused while connected, because the open connection keeps logging to the current
		// stream.
		if (isConnected())
			throw new IllegalStateException(messages[24]);
		this.logger.close();
		this.settings.setLogStream(stream);
		this.logger = this.settings.createLog();
	}

	public synchronized PrintStream getLogStream() {
		return this.logger.getStream();
	}

	public synchronized boolean isConnected() {
		// A connection object that exists but is closed counts as disconnected, so connect may run
		// again after disconnect.
		return (this.connection != null) && (!(this.connection.isClosed()));
	}
  
	//------------------------------------------------------------------------------------------------
	// connect / disconnect
	//------------------------------------------------------------------------------------------------
	public synchronized void connect() throws ClientException {

		// An open connection makes connect a no-op; the fallback below relies on this after its
		// disconnect.
		if (isConnected())
		{
			return;
		}

		try {
			ConnectionParameters param = this.connectionConfig.getConnectionParameters();
			// Buffer sizes go into the parameters before each attempt, so values set since the
			// last connect are used.
			param.setSendBuffer(this.sendBufferSize);
			param.setReceiveBuffer(this.receiveBufferSize);
			HostKeyVerifier trust = this.connectionConfig.getHostKeyVerifier();
			// The verifier becomes the log settings' listener before the transport connects, so
			// host keys met during the handshake reach it.
			this.settings.getLogSettings().setListener(trust);
			this.connection = this.settings.connect(param, this.connectionConfig);

			// The server's readLink answer becomes the starting remote directory, the base for all
			// later relative names.
			String directory = connection.readLink("");
			this.remoteDir = connection.getFile(directory);

			this.logger.info(messages[26] + this.connectionConfig.getHostname());
			fireEvent(new ConnectedEvent(this, connectionConfig.getHostname()));
		} catch (CredentialsRefusedException e1) {
			// Refused credentials are logged and rethrown at once, with no fallback attempt.
			this.logger.error(e1.getMessage());
			throw e1;
		} catch (Exception e) {
			// A ClientException whose cause is a NonRetryableException is also rethrown at once,
			// skipping the fallback.
			if ((e instanceof ClientException)
					&& (((ClientException) e).getException() != null)
					&& (((ClientException) e).getException() instanceof NonRetryableException)) {
				this.logger.error(e.getMessage());
				throw ((ClientException) e);
			}
			// The counter sees only failures that reach this point; the nested connect below
			// raises it again if the fallback also fails.
			this.connectAttempts += 1;
			if (this.connectAttempts == 1) {
				// first failure: fall back to protocol version 3 and reconnect
				this.settings.setForcedVersion(3);
				this.settings.setSecure(false);
				// disconnect does nothing when no open connection is left. The nested connect
				// finds connectAttempts at 1 or more, so a second failure takes the else branch
				// and is thrown instead of recursing again.
				disconnect();
				connect();
			} else {
				this.logger.error(e.getMessage());
				// Checked exceptions of other types are wrapped so that callers see only
				// ClientException.
				throw ((e instanceof ClientException) ? ((ClientException) e) : new ClientException(
						e.getMessage(), e));
			}
		}
	}

	public synchronized void disconnect() {
		if (!isConnected())
		{
			return;
		}

		// Only an open connection gets here, so repeated disconnect calls fire one
		// DisconnectedEvent.
		this.connection.close();
		this.logger.info(messages[28]);
		fireEvent(new DisconnectedEvent(this, connectionConfig.getHostname()));
	}

	//------------------------------------------------------------------------------------------------
	// change directory
	//------------------------------------------------------------------------------------------------
	public synchronized String getRemoteDirectory() {
		checkConnected();
		// Throws IllegalStateException, not ClientException, when there is no open connection.
		return this.remoteDir.getPath();
	}

	public synchronized void changeDirectory(String newDirectory)
			throws ClientException {
		Assert.isValidString(newDirectory);
		checkConnected();
		try {
			// The new path is resolved against the current directory, so relative and absolute
			// arguments both work.
			String newDir = PathUtils.resolve(this.remoteDir.getPath(), newDirectory);
			FileInfoQuery action = handlerFactory
					.getSecond(this.connection.getMode());
			action.setFileName(encodePath(newDir));
			action.execute(this.connection);
			Boolean isDir = action.getOwnerFlag();
			// The query's owner flag decides: null or false means the target is not a directory
			// and remoteDir stays unchanged.
			if ((isDir == null) || (!(isDir.booleanValue())))
			{
				throw new ClientException(messages[25] + newDirectory + messages[1]);
			}

			// remoteDir only changes after the check passes, and the event carries the new path.
			this.remoteDir = this.connection.getFile(newDir);
			fireEvent(new ChangeDirectoryEvent(this, getRemoteDirectory()));
		} catch (Exception e) {
			// Runtime exceptions from the request objects are also wrapped, so callers see only
			// ClientException.
			throw ((e instanceof ClientException) ? ((ClientException) e) : new ClientException(
					e.getMessage(), e));
		}
	}

	public synchronized void changeToRoot() throws ClientException {
		// Moves to the path held in messages[2], through the same check as any other change.
		changeDirectory(messages[2]);
	}

	//------------------------------------------------------------------------------------------------
	// Local directory
	//------------------------------------------------------------------------------------------------
	public synchronized File getLocalDirectory() {
		return new File(this.localRoot.getPath());
	}

	public synchronized void setLocalDirectory(File dir) {
		// Both checks throw before the root changes, so a bad argument leaves the local root as it
		// was.
		Assert.isTrue(dir.exists(), messages[0]);
		Assert.isTrue(dir.isDirectory(), dir + messages[1]);
		this.localRoot = this.fileSystemFactory.getFile(dir.getPath());
	}

	public synchronized Enumeration listFiles() throws ClientException {
		// Every remote entry the messages[14] pattern matches, as VirtualFile objects; callers
		// cast them to RemoteFile2 or VirtualFile.
		return listMatchingFiles(messages[14]);
	}

	public synchronized Enumeration listMatchingFiles(String exp)
			throws ClientException {
		return listFilesFiltered(new WildcardFileFilter(new Wildcard(exp)));
	}

	public synchronized String getFileListing() throws ClientException {
		return getFileListing(messages[14]);
	}

	public synchronized String getFileListing(String exp)
			throws ClientException {
		// Each entry's toString is followed by the messages[12] separator, including the last one.
		String newLine = messages[12];
		StringBuffer buf = new StringBuffer();
		Enumeration e = listMatchingFiles(exp);
		while (e.hasMoreElements()) {
			buf.append(e.nextElement()).append(newLine);
		}
		return buf.toString();
	}

	//------------------------------------------------------------------------------------------------
	// list names
	//------------------------------------------------------------------------------------------------
	public synchronized Enumeration listNames() throws ClientException {
		return listNames(messages[14]);
	}

	public synchronized Enumeration listNames(String exp) throws ClientException {
		// An empty current directory gives an empty enumeration, and a ListingEvent is still
		// fired.
		Assert.notNull(exp);
		checkConnected();
		try {
			VirtualFile[] files = this.remoteDir.list(new WildcardFileFilter(new Wildcard(exp)));
			Vector v = new Vector(files.length);
			for (int i = 0; i < files.length; ++i) {
				v.add(files[i].getName());
			}
			// Two separate enumerations of the same Vector are made, so a listener that consumes
			// its copy does not use up the one returned.
			fireEvent(new ListingEvent(this, v.elements()));
			return v.elements();
		} catch (UnexpectedResponseException p) {
			// Server error replies are mapped to a ClientException that names the current
			// directory.
			throw ErrorMapper.wrapError(p, this.remoteDir.getName());
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	//------------------------------------------------------------------------------------------------
	// list local files
	//------------------------------------------------------------------------------------------------
	public synchronized Enumeration listLocalFiles(String exp) {
		Vector files = new Vector();
		try {
			// An IOException drops the entries not yet added, so the result may be empty or
			// partial instead of failing.
			VirtualFile[] list = this.localRoot.list(new WildcardFileFilter(new Wildcard(exp)));
			for (int i = 0; i < list.length; ++i)
				files.add(new File(list[i].getPath()));
		} catch (IOException localIOException) {
		}
		return files.elements();
	}

	public synchronized Enumeration listLocalFiles() {
		return listLocalFiles(messages[14]);
	}

	//------------------------------------------------------------------------------------------------
	// create directory
	//------------------------------------------------------------------------------------------------
	public synchronized void createDirectory(String dirName)
			throws ClientException {
		Assert.isValidString(dirName);
		try {
			// No connection check runs before the remote file is resolved; the event carries the
			// name as given and the current directory.
			VirtualFile newDir = this.connection.getFile(PathUtils.resolve(this.remoteDir.getPath(),
					dirName));
			newDir.createDirectory();
			fireEvent(new CreateDirectoryEvent(this, dirName, this.remoteDir
					.getPath()));
		} catch (UnexpectedResponseException p) {
			throw ErrorMapper.wrapError(p, dirName);
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	public synchronized void createDirectories(String dirName)
			throws ClientException {
		// Walks the path part by part from the current directory: an existing part is entered, a
		// missing one is created and then entered, and the starting directory is restored at the
		// end.
		String orig = getRemoteDirectory();
		if (dirName.startsWith(orig))
			dirName = dirName.substring(orig.length());
		else if (dirName.startsWith("")) {
			changeDirectory("");
		}
		StringTokenizer tok = new StringTokenizer(dirName, "");
		while (tok.hasMoreElements()) {
			boolean found = false;
			String nextDir = (String) tok.nextElement();
			try {
				// Each level lists the whole current directory to test whether nextDir exists,
				// costing one listing per path part.
				Enumeration files = listFiles();
				while (files.hasMoreElements()) {
					RemoteFile2 tmpFile = (RemoteFile2) files.nextElement();
					if (tmpFile.getName().equals(nextDir)) {
						found = true;
						break;
					}
				}
				if (found)
					changeDirectory(nextDir);
				else {
					createDirectory(nextDir);
					changeDirectory(nextDir);
				}
			} catch (ClientException e) {
				throw e;
			}
		}
		// The starting directory is restored only after a full walk; an exception leaves remoteDir
		// at the level reached.
		changeDirectory(orig);
	}

	public synchronized File ensureLocalDirectory(String dirName) {
		Assert.isValidString(dirName);
		// The two text pieces from messages are taken out of the name before it is joined to the
		// local root.
		dirName = StringTools.replace(dirName, messages[23], "");
		dirName = StringTools.replace(dirName, messages[22], "");
		File entry = new File(this.localRoot.getPath(), dirName);
		if (!entry.exists()) {
			// mkdirs creates all missing parents; its result is not checked, so the File comes
			// back even if creation failed.
			entry.mkdirs();
		}
		return entry;
	}

	public synchronized void deleteDirectory(String dirName)
			throws ClientException {
		deleteRemote(dirName, false);
		fireEvent(new DeleteDirectoryEvent(this, dirName, this.remoteDir.getPath()));
	}

	public synchronized void deleteRemote(String dirName, boolean recursive)
			throws ClientException {
		Assert.notNull(dirName);
		checkConnected();
		// The name is resolved against the current directory before the connection gives the
		// VirtualFile.
		String fullDir = PathUtils.resolve(this.remoteDir.getPath(), dirName);
		VirtualFile file = this.connection.getFile(fullDir);
		try {
			if (recursive) {
				// Recursive delete removes the contents first; deleteRecursive fires its own
				// events.
				deleteRecursive(file);
			} else {
				file.delete(false);
				fireEvent(new DeleteDirectoryEvent(this, fullDir,
						this.remoteDir.getPath()));
			}
		} catch (UnexpectedResponseException p) {
			throw ErrorMapper.wrapError(p, fullDir);
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	//------------------------------------------------------------------------------------------------
	// get properties
	//------------------------------------------------------------------------------------------------
	public boolean getBooleanProperty(String prop) throws ClientException {
		// The value is the info query's owner flag, the same flag changeDirectory uses to check
		// for a directory; a server reply without it throws messages[17].
		Boolean result = getFileInfo(prop).getOwnerFlag();
		if (result == null)
		{
			throw new ClientException(messages[17]);
		}
		return result.booleanValue();
	}

	public synchronized int getIntProperty(String prop) throws ClientException {
		// The value is the permission code from the info query; a reply without it throws
		// messages[27].
		Integer result = getFileInfo(prop).getPermissionCode();
		if (result == null)
		{
			throw new ClientException(messages[27]);
		} 
		return result.intValue();
	}

	public void setIntAttribute(String name, int mask) throws ClientException {
		Assert.isValidString(name);
		ReplyCodeValidator action = handlerFactory
				.getThird(this.connection.getMode());
		action.setName(encodePath(PathUtils.resolve(
				this.remoteDir.getPath(), name)));
		action.setCode(mask);
		action.validate(this.connection);
	}

	public synchronized void setSendBufferSize(int size) {
		this.sendBufferSize = size;
	}

	public synchronized void setReceiveBufferSize(int size) {
		this.receiveBufferSize = size;
	}

	public synchronized Date getDateProperty(String prop) throws ClientException {
		// Modification time from the info query; a reply without it throws messages[19].
		Date result = getFileInfo(prop).getModifiedDate();
		if (result == null)
		{
			throw new ClientException(messages[19]);
		}
		return result;

	}

	public synchronized long getLongProperty(String prop) throws ClientException {
		// Size from the info query; a reply without it throws messages[3].
		Long result = getFileInfo(prop).getSize();
		if (result == null)
		{
			throw new ClientException(messages[3]);
		}
		return result.longValue();
	}

	public InputStream openReadStream(String inFile, long offset)
			throws ClientException {
		try {
			// The stream starts at offset in the remote file and belongs to the caller, who must
			// close it.
			VirtualFile remote = this.connection.getFile(PathUtils.resolve(
					this.remoteDir.getPath(), inFile));
			return remote.getInputStream(offset);
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	public OutputStream openWriteStream(String outFile, long offset,
			boolean append) throws ClientException {
		try {
			// Writing starts at offset in the remote file; the stream belongs to the caller.
			VirtualFile remote = this.connection.getFile(PathUtils.resolve(
					this.remoteDir.getPath(), outFile));
			return remote.getOutputStream(offset);
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}

	}

	public synchronized void deleteFile(String fileName) throws ClientException {
		Assert.isValidString(fileName);
		checkConnected();
		// The event carries the name as given, not the resolved path.
		String fullFile = PathUtils.resolve(this.remoteDir.getPath(),
				fileName);
		try {
			VirtualFile file = this.connection.getFile(fullFile);
			file.delete(false);
			fireEvent(new DeleteFileEvent(this, fileName, this.remoteDir.getPath()));
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * Deletes the remote file of the current directory that has the name of the local file.
	 */
	public synchronized void removeFile(File local) throws ClientException {
		deleteFile(local.getName());
	}

	/**
	 * Sets the permissions of a remote file of the current directory.
	 * @param mode the permissions in octal digits, as chmod takes them (the attribute request
	 *        takes them digit by digit)
	 */
	public void setPermissions(String mode, String name) throws ClientException {
		try {
			// The digits are parsed as a decimal int, so "644" is sent as the number 644, not 420;
			// a non-numeric mode becomes a ClientException.
			setIntAttribute(name, Integer.parseInt(mode));
		} catch (NumberFormatException e) {
			throw new ClientException(e.getMessage(), e);
		}
	}

	/**
	 * @return the size and the time of last change of a remote file of the current directory
	 */
	public synchronized String queryValue(String name) throws ClientException {
		// Two separate info queries, with size and date joined by one space and the date in
		// Date.toString form.
		return getLongProperty(name) + " " + getDateProperty(name);
	}

	/**
	 * @return the current remote directory
	 */
	public synchronized String queryDefault() {
		return getRemoteDirectory();
	}

	/**
	 * Logs in again as another user (with the password set).
	 */
	public synchronized void sendUser(String user) throws ClientException {
		// The name is stored even when offline; a live session is closed and reopened so that it
		// logs in with the new name.
		this.connectionConfig.setUsername(user);
		if (isConnected()) {
			disconnect();
			connect();
		}
	}

	/**
	 * Sets one of the client's switches by its name: secure (MIME aware transfers), debug.
	 */
	public void setFlag(String flag, boolean value) throws ClientException {
		// Flag names are matched ignoring case, so "Secure" and "DEBUG" both work; any other name
		// throws ClientException.
		if ("secure".equalsIgnoreCase(flag)) {
			setSecure(value);
		} else if ("debug".equalsIgnoreCase(flag)) {
			setDebugLogging(value);
		} else {
			throw new ClientException("unknown flag " + flag);
		}
	}

	public void setEchoEnabled(boolean enabled) {
		setDebugLogging(enabled);
	}

	/**
	 * @param timeout milliseconds to wait for the connection
	 */
	public void setTimeout(int timeout) {
		// Held in the settings and read by connect, so it applies to the next connection.
		this.connectionConfig.setTimeout(timeout);
	}

	public synchronized void clearDirectory(String dirNameMask) throws ClientException {
		// Directories are removed without recursion, so one with contents fails and stops the loop
		// with a ClientException.
		Enumeration files = listMatchingFiles(dirNameMask);
		while ((files.hasMoreElements()) && (!(isCancelled()))) {
			RemoteFile2 file = (RemoteFile2) files.nextElement();
			String fullFile = file.getName();
			if (file.isDirectory())
				deleteDirectory(fullFile);
			else
				deleteFile(fullFile);
		}
	}

	public synchronized void renameFile(String oldName, String newName)
			throws ClientException {
		Assert.isValidString(oldName);
		Assert.isValidString(newName);
		checkConnected();
		// Both names are resolved against the current directory before the rename request.
		VirtualFile oldFile = this.connection.getFile(PathUtils.resolve(
				this.remoteDir.getPath(), oldName));
		VirtualFile newFile = this.connection.getFile(PathUtils.resolve(
				this.remoteDir.getPath(), newName));
		try {
			oldFile.rename(newFile);
			fireEvent(new RenameFileEvent(this, oldName, newName,
					this.remoteDir.getPath()));
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	public String encodePath(String path) throws ClientException {
		Assert.isValidString(path);
		// Each call runs a request on the server for the current mode and decodes the answer with
		// the settings' encoding.
		ReaderInfo codec = handlerFactory
				.getFirst(this.connection.getMode());
		codec.setFileName(path);
 
		codec.execute(this.connection);
		return codec.getResult(this.settings.getEncoding());
	}

	public boolean fileExists(String path) throws ClientException {
		// Any Exception along the way, from the argument check, the encoding request or the query,
		// gives false, so false can also mean a failed request.
		try {
			Assert.isValidString(path); 
			FileInfoQuery action = handlerFactory
					.getSecond(connection.getMode());
			action.setFileName(encodePath(path));
			action.execute(connection);
		} catch (Exception e) {
			return false;
		} 
		return true;
	}

	public void cancel() {
		// Only sets the flag; loops stop at their next check, and the flag stays set until
		// resetCancel.
		this.cancelled = true;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public void resetCancel() {
		// Must be called before the next batch after a cancel, or every loop stops at once.
		this.cancelled = false;
	}

	//------------------------------------------------------------------------------------------------
	// download
	//------------------------------------------------------------------------------------------------
	public synchronized File downloadFile(String nativeFile)
			throws ClientException {
		// The remote path's base name, from PathUtils.baseName, becomes the local name under the
		// local root.
		return downloadFile(PathUtils.baseName(nativeFile), nativeFile);
	}

	public synchronized File downloadFile(String localFile, String remoteFile)
			throws ClientException {
		return downloadFile(localFile, remoteFile, 0L);
	}

	public synchronized void getFileContents(OutputStream fileBody,
			String remoteFile) throws ClientException {
		Assert.notNull(fileBody);
		Assert.notNull(remoteFile);

		checkConnected();
		String fullPath = PathUtils.resolve(this.remoteDir.getPath(),
				remoteFile);
		VirtualFile file = this.connection.getFile(fullPath);
		// Writes from the start of the remote file into the caller's stream and does not close it.
		this.state.download(file, fileBody, 0L);

	}

	public synchronized File resumeDownload(String remoteFile, long offset)
			throws ClientException {
		// The same name is used locally and remotely, and the copy starts at offset.
		return downloadFile(remoteFile, remoteFile, offset);
	}
	
	public synchronized File downloadFile(String localFile, String remoteFile,
			long offset) throws ClientException {
		Assert.notNull(localFile);
		Assert.notNull(remoteFile);

		checkConnected();
		String fullPath = PathUtils.resolve(this.remoteDir.getPath(),
				remoteFile);
		VirtualFile remote = this.connection.getFile(fullPath);

		// isAbsolutePath decides whether the local name is used as is or joined to the local root.
		VirtualFile dest = isAbsolutePath(localFile) ? this.fileSystemFactory.getFile(localFile) : this.fileSystemFactory
				.getFile(this.localRoot, localFile);

		File trueDest = new File(dest.getPath());
		// A positive offset resumes into the existing local file through the strategy's copy; zero
		// or less truncates and rewrites it.
		if (offset > 0L) {
			this.state.copy(remote, dest, offset);
		} else {
			FileOutputStream fileOut = null;
			try {
				// Missing parent directories are created first, and the FileOutputStream then
				// truncates any existing file.
				trueDest.getParentFile().mkdirs();
				fileOut = new FileOutputStream(trueDest);
				this.state.download(remote, fileOut, offset);
			} catch (ClientException ce) {
				throw ce;
			} catch (Exception e) {
				throw ((e instanceof ClientException) ? ((ClientException) e)
						: new ClientException(e.getMessage(), e));
			} finally {
				// The local stream is closed on every path, including failures.
				IOTools.close(fileOut);
			}
		}
		return trueDest;
	}

	public synchronized void downloadDirectory(String dirName)
			throws ClientException {
		Assert.isValidString(dirName);
		checkConnected();
		// Both directories are saved because the walk below moves into each subdirectory; the
		// finally block puts them back even when an entry fails.
		VirtualFile saveRemote = this.remoteDir;
		VirtualFile saveLocal = this.localRoot;
		try {
			String fullDir = PathUtils.resolve(this.remoteDir.getPath(),
					dirName);
			changeDirectory(fullDir);
			// A local directory of the same name is created under the current local root and
			// becomes the new root for this level.
			setLocalDirectory(ensureLocalDirectory(dirName));
			Enumeration files = listFiles();
			while ((files.hasMoreElements()) && (!(isCancelled()))) {
				VirtualFile file = (VirtualFile) files.nextElement();
				String fullFile = file.getName();
				// Each remote name must resolve inside the local root, so a listing entry cannot
				// write outside it.
				checkLocalEntryName(fullFile);
				if (file.isDirectory())
					downloadDirectory(fullFile);
				else
					downloadFile(fullFile);
			}
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		} finally {
			// The fields are set back directly, so no ChangeDirectoryEvent reports the return.
			this.remoteDir = saveRemote;
			this.localRoot = saveLocal;
		}
	}

	public synchronized void downloadFileWithRetry(String dirName, int maxRetry)
			throws ClientException {
		downloadFileWithRetry(dirName, maxRetry, 0);
	}

	public synchronized void downloadFileWithRetry(String dirName,
			int maxRetry, int timeBetweenRetries) throws ClientException {
		// The remote and local directories are saved first so that both can be restored after a
		// successful run.
		String saveRemote = getRemoteDirectory();
		changeDirectory(dirName);
		File saveLocal = getLocalDirectory();
		boolean done = false;
		String dir = FileTools.getDirectoryName(dirName);
		if (!(dir.equals(messages[2])))
		{
			// Files land in a local directory named after the directory part of dirName, unless
			// that part equals the path in messages[2].
			setLocalDirectory(ensureLocalDirectory(dir));
		}
		// The full list of remote file paths and the list of empty remote directories are gathered
		// before any download.
		Vector fileList = collectFileNames(dirName);
		Vector emptyDirs = collectFiles(dirName);
		// Empty remote directories are created locally up front, since the download loop only
		// visits files.
		ensureLocalDirectories(emptyDirs, new File(dirName));
		String orig = getRemoteDirectory();
		File saveLocalDir = getLocalDirectory();
		// maxRetry counts retries, so maxRetry 2 allows three attempts; each failed attempt
		// resumes with the files still in fileList.
		for (int i = 0; i <= maxRetry; ++i) {
			try {
				uploadFileList(orig, saveLocalDir, fileList);
				done = true;
			} catch (Exception e) {
				// On the last attempt the failure is thrown and the saved directories are not
				// restored.
				if (i >= maxRetry) {
					throw ((e instanceof ClientException) ? ((ClientException) e)
							: new ClientException(e.getMessage(), e));
				}
				if (i < maxRetry)
					try {
						// timeBetweenRetries is in seconds; 5 waits 5000 ms, 0 skips the wait, and
						// an interrupt cuts it short.
						Thread.sleep(timeBetweenRetries * 1000);
					} catch (InterruptedException localInterruptedException) {
					}
				// A fresh connection is opened before the next attempt, in case the failure broke
				// the session.
				disconnect();
				connect();
			}

			// Only a completed pass restores the saved remote and local directories.
			if (done) {
				changeDirectory(saveRemote);
				setLocalDirectory(saveLocal);
				break;
			}
		}
	}

	private void uploadFileList(String homeDir, File homeLocalDir,
			Vector fileList) throws IOException, ClientException {
		// Relative paths are taken from homeDir, so each file is reached from the same base.
		File previous = new File(homeDir);
		while ((fileList.size() > 0) && (!(isCancelled()))) {
			// Every iteration starts from the two home directories, so earlier moves into
			// subdirectories do not pile up.
			changeDirectory(homeDir);
			setLocalDirectory(homeLocalDir);
			String file = (String) fileList.elementAt(0);
			File filename = new File(file);
			// A relative path of, for example, sub/a.txt moves both sides into sub before the file
			// is fetched.
			String relPath = FileTools.getRelativePath(previous, filename);
			if ((relPath != null) && (!(relPath.equals("")))) {
				changeDirectory(relPath);
				setLocalDirectory(ensureLocalDirectory(relPath));
			}
			downloadFile(filename.getName());
			// The head is removed only after its download succeeds, so a retry starts with the
			// file that failed.
			fileList.remove(0);
			filename = null;
		}
	}

	public synchronized void downloadFiles(Enumeration files)
			throws ClientException {
		Assert.notNull(files);
		checkConnected();
		// Each element must be a String name; it is downloaded under its base name into the local
		// root.
		while ((files.hasMoreElements()) && (!(isCancelled())))
			downloadFile((String) files.nextElement());
	}

	public synchronized void downloadMatchingFiles(String exp)
			throws ClientException {
		Assert.notNull(exp);
		checkConnected();
		Vector files = new Vector();
		// Only non-directory entries are kept, and each name is checked against the local root
		// before any download starts.
		Enumeration v = listMatchingFiles(exp);
		while (v.hasMoreElements()) {
			VirtualFile file = (VirtualFile) v.nextElement();
			try {
				if (!(file.isDirectory())) {
					checkLocalEntryName(file.getName());
					files.add(file.getName());
				}
			} catch (UnexpectedResponseException p) {
				throw ErrorMapper.wrapError(p, file.getName());
			} catch (IOException ex) {
				throw new ClientException(ex.getMessage(), ex);
			}
		}

		downloadFiles(files.elements());
	}

	//------------------------------------------------------------------------------------------------
	// upload
	//------------------------------------------------------------------------------------------------
	public synchronized void uploadBytes(byte[] bytes, String dest)
			throws ClientException {
		uploadBytes(bytes, dest, false);
	}

	public synchronized void uploadStream(InputStream in, String dest,
			boolean resume) throws ClientException {
		Assert.notNull(dest);
		checkConnected();
		VirtualFile destFile = this.connection.getFile(PathUtils.resolve(
				this.remoteDir.getPath(), dest));
		// With resume set and an existing remote file of 1000 bytes, the transfer starts at offset
		// 1000; otherwise it starts at 0.
		long offset = getResumeOffset(destFile, resume);
		this.state.upload(in, destFile, offset);
	}

	public synchronized void uploadStream(InputStream in, String dest)
			throws ClientException {
		uploadStream(in, dest, false);
	}

	public synchronized void uploadBytes(byte[] bytes, String remoteFile,
			boolean resume) throws ClientException {
		Assert.notNull(bytes);
		uploadStream(new ByteArrayInputStream(bytes), remoteFile, resume);
	}

	public synchronized void uploadFile2(File file) throws ClientException {
		uploadFile(file, false);
	}

	// uploads under a temporary name, then replaces the remote file with it
	public synchronized void uploadFileAs(String directory, File file)
			throws ClientException {
		if (StringTools.isValidString(directory)) {
			// The temporary name is the file name followed by the directory argument; with ".tmp"
			// it is "report.txt.tmp".
			String temp = directory.startsWith("") ? file.getName() + directory
					: file.getName() + "" + directory;
			uploadFileTo(file, temp);
			// After a cancel the temporary remote file is left and the original is not replaced.
			if (!this.cancelled) {
				String fname = file.getName();
				// The existing remote file is deleted before the rename takes its name.
				deleteFile(fname);
				renameFile(temp, fname);
			}
		} else {
			uploadFile(file, false);
		}
	}

	public synchronized void uploadFile(File local, boolean resume)
			throws ClientException {
		Assert.notNull(local);
		uploadEntry(local, local.getName(), resume);
	}

	public synchronized void uploadFileTo(File local, String remoteFile)
			throws ClientException {
		uploadEntry(local, remoteFile, false);
	}

	public synchronized void uploadEntry(File local, String remoteFile,
			boolean resume) throws ClientException {
		// A directory is sent whole as dirLocal under remoteFile, and resume is ignored for it.
		if (local.isDirectory())
			uploadDirectoryTo(local, remoteFile);
		else {
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(local);
				uploadStream(fileIn, remoteFile, resume);
			} catch (IOException ex) {
				throw new ClientException(ex.getMessage(), ex);
			} finally {
				// The local stream is closed whether the upload succeeds or fails.
				IOTools.close(fileIn);
			}
		}
	}

	public synchronized void uploadLocalPath(String localEntry)
			throws ClientException {
		uploadLocalPath(localEntry, false);
	}

	public synchronized void uploadLocalPath(String localEntry, boolean resume)
			throws ClientException {
		// When isAbsolutePath accepts the entry, only the file's name is used on the server;
		// otherwise the relative entry is used as the remote path.
		uploadLocalFile(localEntry, isAbsolutePath(localEntry) ? new File(localEntry).getName() : localEntry, resume);
	}

	public synchronized void uploadFileAs(String localEntry, String remoteFile)
			throws ClientException {
		uploadLocalFile(localEntry, remoteFile, false);
	}

	public synchronized void uploadLocalFile(String localFile,
			String remoteFile, boolean resume) throws ClientException {
		// A relative local name is joined to the local root, and the remote name is resolved later
		// against the current remote directory.
		uploadEntry(isAbsolutePath(localFile) ? new File(
				localFile) : new File(this.localRoot.getPath(), localFile),
				remoteFile, resume);
	}

	public synchronized void resumeUpload(File local, long remoteOffset)
			throws ClientException {
		resumeUpload(local, local.getName(), remoteOffset);
	}

	public synchronized void resumeUpload(File local, String remoteFile,
			long remoteOffset) throws ClientException {
		Assert.notNull(local);
		// A resumed upload needs a plain file; a directory fails the assertion with messages[18].
		Assert.isTrue(!(local.isDirectory()), messages[18]);
		VirtualFile localFile = this.fileSystemFactory.getFile(local
				.getPath());
		VirtualFile remote = this.connection.getFile(PathUtils.resolve(
				this.remoteDir.getPath(), remoteFile));
		// copyBack in the current strategy copies from the local file into the remote one,
		// starting at remoteOffset in the remote file.
		this.state.copyBack(localFile, remote, remoteOffset);
	}

	public synchronized void resumeUpload(String localEntry, long remoteOffset)
			throws ClientException {
		resumeUpload(localEntry, localEntry, remoteOffset);
	}

	public synchronized void resumeUpload(String localEntry, String remoteFile,
			long remoteOffset) throws ClientException {
		resumeUpload(isAbsolutePath(localEntry) ? new File(
				localEntry) : new File(this.localRoot.getPath(), localEntry),
				remoteFile, remoteOffset);
	}

	public synchronized void uploadFile(File file) throws ClientException {
		// dirLocal must be a directory; it goes to a remote directory of the same name, with no
		// temporary name.
		uploadDirectoryTo(file, file.getName(), null);
	}

	public synchronized void uploadDirectory(File dirName, int maxRetry)
			throws ClientException {
		uploadDirectory(dirName, maxRetry, null);
	}

	public synchronized void uploadDirectory(File dirName, int maxRetry,
			String filename) throws ClientException {
		// No wait between retries; filename is used as the temporary-name suffix for uploadFileAs.
		uploadDirectoryWithRetry(dirName, maxRetry, 0, filename);
	}

	public synchronized void uploadDirectoryWithRetry(File dirName,
			int maxRetry, int timeBetweenRetries, String filename)
			throws ClientException {
		Assert.notNull(dirName);
		Assert.isTrue(dirName.exists(), dirName + messages[16]);
		Assert.isTrue(dirName.isDirectory(), dirName
				+ messages[1]);
		checkConnected();
		String orig = getRemoteDirectory();
		if (!(dirName.exists()))
			throw new ClientException(messages[21] + dirName.getAbsolutePath() + messages[20]);
		boolean done = false;
		// A remote directory named after the local one is created and entered; the directory that
		// was current before is the place to return to.
		createDirectory(dirName.getName());
		changeDirectory(dirName.getName());
		File saveLocalDir = getLocalDirectory();
		setLocalDirectory(dirName);
		// The local file list is gathered once, so a retry works on whatever it still holds.
		Vector fileList = FileTools.listFiles(dirName);
		String remoteDir = getRemoteDirectory();
		Vector emptyDirs = FileTools.getEmptyDirList(dirName);
		// Empty local directories are created remotely first, since the upload loop only sends
		// files.
		createRemoteDirectories(emptyDirs, dirName);
		// Same retry rules as downloadFileWithRetry: maxRetry + 1 attempts, a wait in seconds, and
		// a reconnect between attempts.
		for (int i = 0; i <= maxRetry; ++i) {
			try {
				uploadDirectoryContents(remoteDir, filename, fileList, dirName);
				done = true;
			} catch (Exception e) {
				if (i >= maxRetry) {
					throw ((e instanceof ClientException) ? ((ClientException) e)
							: new ClientException(e.getMessage(), e));
				}
				if (i < maxRetry)
					try {
						Thread.sleep(timeBetweenRetries * 1000);
					} catch (InterruptedException localInterruptedException) {
					}
				disconnect();
				connect();
			}

			if (done) {
				changeDirectory(orig);
				setLocalDirectory(saveLocalDir);
				break;
			}
		}
	}

	private void uploadDirectoryContents(String homeDir, String filename,
			Vector fileList, File directory) throws ClientException, IOException {
		// Each pass starts at homeDir and moves into the file's relative subdirectory, creating it
		// remotely through createDirectories if needed.
		while ((fileList.size() > 0) && (!(isCancelled()))) {
			changeDirectory(homeDir);
			String fileName = (String) fileList.elementAt(0);
			File file = new File(fileName);
			// The relative path is taken from the local base directory, so the remote tree mirrors
			// the local one.
			String relPath = FileTools.getRelativePath(directory, file);

			if (StringTools.isValidString(relPath))
				createDirectories(homeDir + relPath);
			else
			{
				// An empty relative path means the file sits in the base directory, so homeDir
				// itself is entered.
				relPath = homeDir;
			}
			changeDirectory(relPath);
			if (file.isFile())
			{
				// Only plain files are sent; other entries are simply taken off the list.
				uploadFileAs(filename, file);
			}

			// Removed only after its upload, so a retry sends the same file again.
			fileList.remove(fileName);
		}
	}

	private synchronized void uploadDirectoryTo(File dirLocal,
			String dirDestination) throws ClientException {
		uploadDirectoryTo(dirLocal, dirDestination, null);
	}

	public synchronized void uploadDirectoryTo(File dirLocal,
			String dirDestination, String filename) throws ClientException {
		Assert.notNull(dirLocal);
		Assert.isTrue(dirLocal.exists(), dirLocal + messages[16]);
		Assert.isTrue(dirLocal.isDirectory(),
				dirLocal + messages[1]);
		Assert.notNull(dirDestination);
		checkConnected();

		// The walk changes both directories into each subdirectory; the saved values are put back
		// in finally, even after a failure.
		VirtualFile saveRemote = this.remoteDir;
		VirtualFile saveLocal = this.localRoot;
		try {
			// The remote target is created only if missing, so uploading into an existing
			// directory merges with it.
			VirtualFile dirRemote = this.connection.getFile(this.remoteDir,
					dirDestination);
			if (!dirRemote.exists())
			{
				dirRemote.createDirectory();
			}
			changeDirectory(dirDestination);
			setLocalDirectory(dirLocal);
			// The local listing uses the messages[15] pattern, and each entry is a File under
			// dirLocal.
			Enumeration fileList = listLocalFiles(messages[15]);
			while ((fileList.hasMoreElements()) && (!(isCancelled()))) {
				File file = (File) fileList.nextElement();
				if (file.isDirectory()) {
					// Subdirectories recurse with the same filename, so temporary-name handling
					// applies through the whole tree.
					uploadDirectoryTo(file, file.getName(), filename);
				} else
					uploadFileAs(filename, file);
			}
		} catch (ClientException ex) {
			throw ex;
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		} finally {
			// Restoring the fields directly fires no ChangeDirectoryEvent.
			this.remoteDir = saveRemote;
			this.localRoot = saveLocal;
		}
	}

	public synchronized void uploadFiles(Enumeration files)
			throws ClientException {
		Assert.notNull(files);
		checkConnected();
		while ((files.hasMoreElements()) && (!(isCancelled()))) {
			uploadLocalPath((String) files.nextElement());
		}
	}

	public synchronized void uploadFilesIn(String localPath)
			throws ClientException {
		Assert.notNull(localPath);
		checkConnected();
		Vector files = new Vector();
		// Only non-directory matches are queued, and they are uploaded by name relative to the
		// local root.
		Enumeration fileList = listLocalFiles(localPath);
		while (fileList.hasMoreElements()) {
			File file = (File) fileList.nextElement();
			if (!(file.isDirectory()))
				files.add(file.getName());
		}
		uploadFiles(files.elements());
	}

	public KnownHosts getProxySettings() {
		// Gives the known-hosts data only when the log settings' listener is a KnownHostsStore;
		// any other listener, or none, gives null.
		HostKeyVerifier sf = this.settings.getLogSettings().getListener();
		if ((sf instanceof KnownHostsStore)) {
			KnownHostsStore socks = (KnownHostsStore) sf;
			return socks.getKnownHosts();
		}
		return null;
	}

	private void fireEvent(ClientEvent event) {
		// Dispatch happens on the caller's thread, in the order the listeners were added; a
		// listener that throws stops the rest and the calling operation.
		for (Iterator iter = this.listeners.iterator(); iter.hasNext(); event
				.dispatchTo((ClientListener) iter.next()));
	}

	private static long getResumeOffset(VirtualFile file, boolean resume)
			throws ClientException {
		try {
			// Without resume, or when the remote file is missing, the offset is 0 and the remote
			// file is written from its start.
			return ((resume) && (file.exists())) ? file.length() : 0L;
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	private boolean isAbsolutePath(String localFile) {
		boolean result = localFile.startsWith("");
		// A letter, a colon and a slash or backslash in the first three places, as in C:\data,
		// passes the drive-path test.
		result = result
				|| ((localFile.length() > 2) && (Character.isLetter(localFile
						.charAt(0))) && (localFile.charAt(1) == ':') && ((localFile
						.charAt(2) == '\\') || (localFile.charAt(2) == '/')));
		result = result || (localFile.startsWith(messages[11]));
		result = result || (localFile.indexOf(messages[10]) >= 0);
		result = result
				&& (!(localFile.startsWith(messages[2])))
				&& (!(localFile.startsWith("")));
		return result;
	}

	/**
	 * Moves into the directory and back, so remoteDir is the same afterwards; entries named "" or
	 * the path in messages[2] are not counted.
	 */
	private boolean isEmptyDirectory(VirtualFile dir) throws ClientException {
		boolean empty = true;
		String orig = getRemoteDirectory();
		changeDirectory(dir.getName());
		Enumeration entries = listFiles();
		while (entries.hasMoreElements()) {
			VirtualFile file = (VirtualFile) entries.nextElement();
			if ((file.getName().equals(""))
					|| (file.getName().equals(messages[2])))
				continue;
			empty = false;
			break;
		}
		changeDirectory(orig);
		return empty;
	}

	/**
	 * Depth-first walk that returns the paths of empty directories, built by joining parent and
	 * name; each visit moves into a subdirectory and back.
	 */
	private Vector collectFiles(String parent) throws ClientException {
		Vector fileList = new Vector();
		Enumeration files = listFiles();
		try {
			while (files.hasMoreElements()) {
				VirtualFile file = (VirtualFile) files.nextElement();
				if ((file.isDirectory())
						&& (!(file.getName().equals("")))
						&& (!(file.getName().equals(messages[2])))) {
					// An empty directory is recorded as is; a non-empty one is searched for empty
					// directories further down.
					if (isEmptyDirectory(file))
						fileList.add(parent + "" + file.getName());
					else {
						String dir = getRemoteDirectory();
						changeDirectory(file.getName());
						fileList.addAll(collectFiles(parent + ""
								+ file.getName()));
						changeDirectory(dir);
					}
				}
			}
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
		return fileList;
	}

	/**
	 * Returns every file path under the current directory; the paths start from the remote
	 * directory current when the call began, not from parent.
	 */
	private Vector collectFileNames(String parent) throws ClientException {
		Enumeration files = listFiles();
		Vector fileList = new Vector();
		String first = getRemoteDirectory();
		while ((files.hasMoreElements())) {
			VirtualFile file = (VirtualFile) files.nextElement();
			try {
				if (file.isDirectory()) {
					if ((file.getName().equals(""))
							|| (file.getName().equals(messages[2])))
						continue;
					String dir = getRemoteDirectory();
					// The subdirectory is entered for the nested listing and left again, so the
					// outer enumeration keeps its place.
					changeDirectory(file.getName());
					fileList.addAll(collectFileNames(first + "" + file.getName()));

					changeDirectory(dir);
				} else {
					fileList.add(first + "" + file.getName());
				}
			} catch (IOException ex) {
				throw new ClientException(ex.getMessage(), ex);
			}
		}
		return fileList;
	}

	private Enumeration listFilesFiltered(FileInfoFilter filter) throws ClientException {
		checkConnected();
		try {
			// The filter is applied to each entry of the listing, and a ListingEvent sees the same
			// entries that are returned.
			VirtualFile[] files = this.remoteDir.list(filter);
			Vector v = new Vector(Arrays.asList(files));
			fireEvent(new ListingEvent(this, v.elements()));
			return v.elements();
		} catch (UnexpectedResponseException p) {
			throw ErrorMapper.wrapError(p, this.remoteDir.getName());
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * A positive readBufferSize wins. Otherwise a read packet size of 32768 from the SSH transport
	 * gives a 32755-byte buffer; a result of 0 or less, or a transport that is not SshTransport,
	 * gives 4096.
	 */
	private byte[] createReadBuffer() {
		if (this.readBufferSize != 0)
		{
			return new byte[this.readBufferSize];
		}
		// size the buffer to the transport's limit when available
		if ((this.connection.getConnection() instanceof SshTransport)) {
			int size = (int) ((SshTransport) this.connection
					.getConnection()).getConnection().getSettings().getReadPacketSize() - 13;
			return new byte[size > 0 ? size : defaultBufferSize];
		}
		return new byte[defaultBufferSize];
	}

	/**
	 * The same choice with the write packet size less 45: 32768 gives 32723 bytes, and other
	 * transports get 4096.
	 */
	private byte[] createWriteBuffer() {
		if (this.writeBufferSize != 0)
		{
			return new byte[this.writeBufferSize];
		}
		// size the buffer to the transport's limit when available
		if ((this.connection.getConnection() instanceof SshTransport)) {
			int size = (int) ((SshTransport) this.connection
					.getConnection()).getConnection().getSettings().getWritePacketSize() - 45;
			return new byte[size > 0 ? size : defaultBufferSize];
		}
		return new byte[defaultBufferSize];
	}


	/**
	 * Depth-first: plain files are deleted with a DeleteFileEvent each, subdirectories recurse,
	 * and the directory itself is deleted last, once its entries are gone.
	 */
	private void deleteRecursive(VirtualFile file) throws ClientException {
		try {
			if (!(file.isDirectory())) {
				file.delete(false);
				fireEvent(new DeleteFileEvent(this, file.getName(), file.getParent()
						.getPath()));
			} else {
				VirtualFile[] files = file.listFiles();
				for (int i = 0; i < files.length; ++i) {
					RemoteFile2 subFile = (RemoteFile2) files[i];
					if (subFile.isDirectory()) {
						deleteRecursive(subFile);
					} else {
						subFile.delete(false);
						fireEvent(new DeleteFileEvent(this, subFile.getName(), subFile
								.getParent().getPath()));
					}
				}
				// By now every entry has been deleted, so the directory is empty when its delete
				// is sent.
				file.delete(false);
			}
			fireEvent(new DeleteDirectoryEvent(this, file.getName(), file.getParent()
					.getPath()));
		} catch (UnexpectedResponseException p) {
			throw ErrorMapper.wrapError(p, file.getPath());
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * Both paths are made canonical, so ".." and links are resolved before the compare. With root
	 * /home/u/dl, "../x" becomes /home/u/x, and "/home/u/dl2/a" fails as well because the prefix
	 * ends with the separator.
	 */
	private void checkLocalEntryName(String name) throws ClientException {
		try {
			File base = new File(this.localRoot.getPath()).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			String basePath = base.getPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			if (isAbsolutePath(name) || !target.getPath().startsWith(prefix)) {
				throw new ClientException("Invalid file name: " + name);
			}
		} catch (ClientException ce) {
			throw ce;
		} catch (IOException ex) {
			throw new ClientException(ex.getMessage(), ex);
		}
	}

	private void checkConnected() {
		// Thrown as IllegalStateException with messages[8], an unchecked exception rather than
		// ClientException.
		if (!(isConnected()))
		{
			throw new IllegalStateException(messages[8]);
		}
	}

	/**
	 * One info query for the resolved, encoded name; each property getter runs its own query and
	 * reads one attribute from it.
	 */
	private FileInfoQuery getFileInfo(String fileName) throws ClientException {
		Assert.isValidString(fileName);
		FileInfoQuery action = handlerFactory
				.getSecond(this.connection.getMode());
		action.setFileName(encodePath(PathUtils.resolve(
				this.remoteDir.getPath(), fileName)));
		action.execute(this.connection);
		return action;
	}

	private void createRemoteDirectories(Vector dirList, File localDir)
			throws ClientException {
		// Each local empty directory is made relative to localDir and created under the current
		// remote directory, with any missing parents.
		String dirName = getRemoteDirectory();
		Enumeration e = dirList.elements();

		while (e.hasMoreElements()) {
			String path = (String) e.nextElement();
			File dir = new File(path);

			try {
				String entryName = FileTools.getRelativePath(localDir, dir,
						false);
				if (StringTools.isValidString(entryName))
					createDirectories(dirName + entryName);
			} catch (IOException ex) {
				throw new ClientException(ex.getMessage(), ex);
			}
		}
	}

	private void ensureLocalDirectories(Vector fileList, File baseDir)
			throws ClientException {
		// Each remote empty directory is made relative to baseDir and created under the current
		// local root; entries with no relative part are skipped.
		Enumeration e = fileList.elements();
		File dir = null;
		while (e.hasMoreElements()) {
			String dirString = (String) e.nextElement();
			dir = new File(dirString);
			try {
				String directory = FileTools.getRelativePath(baseDir, dir,
						false);
				if (StringTools.isValidString(directory))
					ensureLocalDirectory(directory);
			} catch (IOException ex) {
				throw new ClientException(ex.getMessage(), ex);
			}
		}
	}

	// package-level accessors for the transfer strategies
	static void dispatchEvent(RemoteFileClient client, ClientEvent event) {
		client.fireEvent(event);
	}

	static byte[] readBufferOf(RemoteFileClient client) {
		// A new buffer on each call, so each transfer gets its own and later size settings apply
		// to the next transfer.
		return client.createReadBuffer();
	}

	static VirtualFile remoteDirectoryOf(RemoteFileClient client) {
		return client.remoteDir;
	}

	static byte[] writeBufferOf(RemoteFileClient client) {
		return client.createWriteBuffer();
	}

	static ProtocolClient connectionOf(RemoteFileClient client) {
		return client.connection;
	}

	static String homeDirectoryOf(RemoteFileClient client) {
		return client.homeDirectory;
	}

	/**
	 * A one-char text gets an extra XOR with 0x67 before decryptString; longer or empty texts pass
	 * through unchanged.
	 */
	private static char[] toMaskedChars(String plainText) {
		char[] chars = plainText.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x67);
		}
		return chars;
	}

	/**
	 * Works in place on the array it is given: each char at index i is XORed with txt_mask[i % 5],
	 * so index 6 uses txt_mask[1]. The result is interned, so equal texts share one String.
	 */
	private static String decryptString(char[] obfuscatedChars) {
		char[] plainTextChars = obfuscatedChars;

		int i = 0;
		for (int len = plainTextChars.length; i < len; ++i) {
			plainTextChars[i] = (char) (plainTextChars[i] ^ txt_mask[(i % 5)]);
		}

		return new String(plainTextChars).intern();
	}
}
