/*
 * Adapts a WebDAV server, reached through one WebdavResource, to the RemoteFileSystem interface by
 * pairing a remote current path with a local root directory. Paths are built by getFullPath
 * (basePath plus working directory), transfers run through the resource's GET, PUT, DELETE, MKCOL
 * and MOVE calls, and each result is reported to the registered EngineListeners through the visit
 * methods. Recursive operations work by switching the remote path with setLocale and the local
 * root with uploadFile(File), then restoring both in finally blocks, so this instance holds
 * mutable navigation state. disconnect() must run before any method that touches resource, which
 * is null until then. Loops stop once clearCache sets the cancel flag.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.WebdavResource;

public class WebdavStorage implements RemoteFileSystem, EngineListener,
		WebdavListener {
	/**
	 * Separator placed between remote path segments whenever paths are built, trimmed or split.
	 */
	private static final String pathSeparator = "";

	private static final String fileSuffix = "";

	private static final String rootPrefix = "";

	/**
	 * Shared factory that compileRegex uses for non-empty filters.
	 */
	private static final RegexFactory regexFactory = new Perl5RegexFactory();

	/**
	 * Volatile so that a loop on another thread sees the flag as soon as clearCache sets it. flush
	 * clears it and isPassive reads it.
	 */
	protected volatile boolean cancelled;

	/**
	 * Local directory that downloads land in and uploads read from. It is created lazily by
	 * getLocalDirectory and swapped by uploadFile(File) during recursive work.
	 */
	private File rootDirectory;

	private PrintStream output;

	/**
	 * Server address read by createUrl. setEncoding replaces it, getRemoteDirectory returns it,
	 * and it is carried in the connect and close events.
	 */
	private String url;

	/**
	 * Written by setUser, returned by getSystemType, and passed as the password part of the URL
	 * user info.
	 */
	private String password;

	/**
	 * Written by setPassword and returned by getServerName. It is put into the URL user info only
	 * when it is a valid string.
	 */
	private String username;

	/**
	 * Listeners receive every forwarded event in insertion order. Vector allows duplicates, so a
	 * listener added twice is called twice.
	 */
	private final Vector listeners;

	/**
	 * Hierarchy path of the URL taken at connect time. getWorkingDirectory strips it, and
	 * getFullPath and setLocale add it back.
	 */
	private String basePath;

	/**
	 * Null until disconnect() creates it; each later connect replaces it.
	 */
	private WebdavResource resource;

	/**
	 * Written by setSecure and returned by isConnected. When true, connecting sets debug level 3
	 * on the new resource.
	 */
	private boolean debug;

	/**
	 * Set by disconnect() and cleared by refresh(). isSecure returns it, and clearCache interrupts
	 * the resource only while it is set.
	 */
	private boolean connected;

	/**
	 * Written by setBufferSize and read by getTimeout; setRetryCount leaves it alone.
	 */
	private int retryCount;

	/**
	 * Working directory saved by resolvePath(String) before it moves into a file's directory, so
	 * restorePendingPath can move back. An invalid string means no move was made.
	 */
	private String pendingPath = "";

	public WebdavStorage() {
		this(null);
	}

	public WebdavStorage(String url) {
		this(url, null, null);
	}

	/**
	 * Only stores the settings; no connection is made until disconnect() is called.
	 */
	public WebdavStorage(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
		listeners = new Vector();
		basePath = "";
	}

	public void sync() {
	}

	public void setPassive(boolean cancelled) {
	}

	public void reloadConfig() {
	}

	public void setTransferMode(int mode) {
	}

	public int getErrorCode() {
		throw new UnsupportedOperationException(messages[18]);
	}

	public boolean isSecure() {
		return connected;
	}

	/**
	 * Stores the flag for the next connect. If a live connection exists, debug level 3 is also
	 * applied to it at once.
	 */
	public void setSecure(boolean debug) {
		this.debug = debug;
		if (resource != null && connected) {
			resource.setDebug(3);
		}
	}

	public boolean isConnected() {
		return debug;
	}

	/**
	 * Also redirects System.out for the whole JVM to this stream.
	 */
	public void setLogStream(PrintStream output) {
		System.setOut(output);
		this.output = output;
	}

	public PrintStream getLogStream() {
		return output;
	}

	/**
	 * Moves the remote current path. A path that doesn't start with the separator is appended to
	 * the current full path, basePath is prefixed when missing, and a trailing separator is
	 * ensured. If any step throws, the previous path is put back, so the working directory is
	 * unchanged after an error. The new location is announced through visitWarning.
	 */
	public void setLocale(String path) throws NestedException {
		String curPath = getFullPath();
		try {
			if (!path.startsWith(pathSeparator)) {
				path = curPath + path + pathSeparator;
			}
			if (!path.startsWith(basePath)) {
				path = basePath + path;
			}
			if (!path.endsWith(pathSeparator)) {
				path += pathSeparator;
			}
			// The move takes effect here; a failure of setPath leads to the rollback in the catch
			// block.
			resource.setPath(path);
			visitWarning(new LogEvent(this, getWorkingDirectory()));
		} catch (Exception e) {
			// A failure while restoring is swallowed so that the original error is the one
			// reported.
			try {
				resource.setPath(curPath);
			} catch (IOException e1) {
			}
			throw new NestedException(e.getMessage());
		}
	}

	/**
	 * Derives the path relative to basePath from the resource's path and normalizes it to begin
	 * and end with the separator. For example, a resource path of basePath followed by "docs"
	 * becomes separator, "docs", separator. setLocale, getFullPath and the events all rely on this
	 * shape.
	 */
	public String getWorkingDirectory() {
		String path = resource.getPath();
		if (path.startsWith(basePath)) {
			path = path.substring(basePath.length());
		}
		if (!path.endsWith(pathSeparator)) {
			path += pathSeparator;
		}
		if (!path.startsWith(pathSeparator)) {
			path = pathSeparator + path;
		}
		return path;
	}

	/**
	 * Lists the children of the current remote collection. Each child name is matched against the
	 * compiled filter, and matches become FileRecords through toEntry. Any failure, including a
	 * bad pattern or a network error, is wrapped in NestedException.
	 */
	public Enumeration listDirectory(String filter) throws NestedException {
		Regex matcher = compileRegex(filter);
		Vector list = new Vector();
		try {
			WebdavResource[] entries = resource.listWebdavResources();
			for (int i = 0; i < entries.length; i++) {
				// This local variable shadows the field, so matching and conversion use the child,
				// not the current collection.
				WebdavResource resource = entries[i];
				if (matcher.matches(resource.getName())) {
					list.addElement(toEntry(resource));
				}
			}
		} catch (Exception e) {
			throw new NestedException(e);
		}
		return list.elements();
	}

	public Enumeration listFiles2() throws NestedException {
		return listDirectory("");
	}

	public String getHomeDirectory() throws NestedException {
		return getLinkTarget("");
	}

	/**
	 * Builds one string from the basic listing. Each row is a String array whose last element is
	 * matched against the filter; a matching row is joined by joinSegments and followed by the
	 * messages[0] entry. The result is empty when no row matches.
	 */
	public String getLinkTarget(String filter) throws NestedException {
		Regex matcher = compileRegex(filter);
		try {
			Vector entries = resource.listBasic();
			StringBuffer list = new StringBuffer();
			for (Enumeration e = entries.elements(); e.hasMoreElements();) {
				String entry[] = (String[]) e.nextElement();
				if (matcher.matches(entry[entry.length - 1])) {
					list.append(joinSegments(entry)).append(messages[0]);
				}
			}
			return list.toString();
		} catch (Exception e) {
			throw new NestedException(e);
		}
	}

	/**
	 * Moves the remote path to the parent of the current directory unless the current directory is
	 * already the base root. The parent is found by dropping one trailing separator and cutting at
	 * the last separator. If that string work throws, for example substring(0, -1) when no
	 * separator is found, the URL's current hierarchy path is used instead.
	 */
	public synchronized void close() throws NestedException {
		try {
			String cwd = getFullPath();
			if (!cwd.equals(basePath + pathSeparator)) {
				String parent;
				try {
					String trimmed = cwd.endsWith(pathSeparator) ? cwd
							.substring(0, cwd.length() - 1) : cwd;
					parent = trimmed.substring(0, trimmed
							.lastIndexOf(pathSeparator));
				} catch (Exception e) {
					resource.setPath(cwd);
					parent = resource.getHttpURL().getCurrentHierPath();
				}
				if (!parent.endsWith(pathSeparator)) {
					parent += pathSeparator;
				}
				resource.setPath(parent);
				visitWarning(new LogEvent(this, getWorkingDirectory()));
			}
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	public Object getConnection() {
		return null;
	}

	public void setModifiedDate(String name, Date date) throws NestedException {
		throw new NestedException(messages[16]);
	}

	/**
	 * resolvePath may first enter the directory part of name. The child is then looked up by full
	 * path, and the saved directory is restored before the date is built from its last-modified
	 * milliseconds.
	 */
	public Date getModifiedDate(String name) throws NestedException {
		name = resolvePath(name);
		try {
			long timestamp = resource.getChildResources().getResource(
					getFullPath() + name).getGetLastModified();
			restorePendingPath();
			return new Date(timestamp);
		} catch (IOException e) {
			throw new NestedException(e.getMessage());
		}
	}

	private void restorePendingPath() throws NestedException {
		if (StringTools.isValidString(pendingPath)) {
			setLocale(pendingPath);
		}
	}

	/**
	 * Splits a name that has a directory part: it enters that directory with setLocale and returns
	 * only the leaf, saving the previous working directory in pendingPath first. A name that
	 * counts as absolute is entered as given. A name starting with the messages[11] prefix loses
	 * its first two characters and is then resolved against the working directory. Any other name
	 * is returned unchanged.
	 */
	private String resolvePath(String name) throws NestedException {
		// Cleared first so that a directory saved by an earlier call is never restored by mistake.
		pendingPath = "";
		String fileName = name;
		if (containsSeparator(name)) {
			if (isAbsoluteFromBase(name)) {
				pendingPath = getWorkingDirectory();
				String fileDirectory = name.substring(0, name
						.lastIndexOf(pathSeparator));
				fileName = name
						.substring(name.lastIndexOf(pathSeparator) + 1);
				setLocale(fileDirectory);
				return fileName;
			}
			if (name.startsWith(messages[11])) {
				name = name.substring(2);
			}
			// Index above zero means there is a directory part in front of the leaf, not just a
			// leading separator.
			if (name.indexOf(pathSeparator) > 0) {
				String dir = name.substring(0, name.lastIndexOf(pathSeparator));
				fileName = name
						.substring(name.lastIndexOf(pathSeparator) + 1);
				pendingPath = getWorkingDirectory();
				setLocale(pendingPath + dir);
				return fileName;
			}
			fileName = name;
		}
		return fileName;
	}

	private boolean containsSeparator(String name) {
		return name.indexOf(pathSeparator) >= 0;
	}

	/**
	 * True when the working directory appears at index 0 or nowhere in the name (indexOf gives
	 * -1), and the name doesn't start with the messages[11] prefix.
	 */
	private boolean isAbsoluteFromBase(String name) {
		return name.indexOf(getWorkingDirectory()) <= 0
				&& !name.startsWith(messages[11]);
	}

	/**
	 * Works like getModifiedDate but reads the content length, and wraps every exception, not just
	 * IOException.
	 */
	public long getFileSize(String name) throws NestedException {
		try {
			name = resolvePath(name);
			long size = resource.getChildResources().getResource(
					getFullPath() + name).getGetContentLength();
			restorePendingPath();
			return size;
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	public void setEncoding(String encoding) {
		url = encoding;
	}

	public String getRemoteDirectory() {
		return url;
	}

	/**
	 * The name is appended to the current full path as it stands, without resolvePath. The byte
	 * count is passed straight to getMethodData.
	 */
	public InputStream openRead(String name, long bytes)
			throws NestedException {
		try {
			return resource.getMethodData(getFullPath() + name, bytes);
		} catch (Exception e) {
			throw new NestedException("", e);
		}
	}

	/**
	 * Swaps the local root. The recursive methods call it to step into a local subdirectory and
	 * call it again to step back. The assertion requires an existing directory.
	 */
	public void uploadFile(File path) {
		Assert.isTrue(path.exists() && path.isDirectory(), messages[9]
				+ path.toString());
		rootDirectory = path;
	}

	public File getLocalDirectory() {
		if (rootDirectory == null) {
			initRootDirectory();
		}
		return rootDirectory;
	}

	/**
	 * Iterates over the local root; sendFile consumes the elements as File objects.
	 */
	public Enumeration listRoots() {
		return new DiskIterator(getLocalDirectory().toString(), "",
				false, true, false);
	}

	public int getFileCount() {
		return 0;
	}

	public Enumeration listSubdirectories() throws NestedException {
		return listDetails("");
	}

	/**
	 * Always throws, so listSubdirectories always throws too.
	 */
	public Enumeration listDetails(String filter) throws NestedException {
		throw new NestedException(messages[12]);
	}

	/**
	 * Returns the writing end of a pipe whose reading end is handed to an OutputWriterThread for
	 * fullName. The caller must write from a different thread than the reader, as piped streams
	 * require. The daemon flag keeps the thread from holding the JVM open. fullName is fixed
	 * before the thread starts, so later setLocale calls don't change the target. The append flag
	 * is ignored.
	 */
	public OutputStream openWrite(final String name, long bytes, boolean append)
			throws NestedException {
		try {
			final String fullName = getFullPath() + name;
			PipedOutputStream output = new PipedOutputStream();
			PipedInputStream input = new PipedInputStream(output);
			OutputWriterThread thread = new OutputWriterThread(this, fullName,
					input, bytes);
			thread.setDaemon(true);
			thread.start();
			return output;
		} catch (IOException e) {
			throw new NestedException("", e);
		}
	}

	public void setAsciiMode(boolean binary) {
		// nop
	}

	public boolean isAborted() {
		return false;
	}

	public void setUser(String user) {
		password = user;
	}

	public String getSystemType() {
		return password;
	}

	public void setPort(int port) {
	}

	public int getPort() {
		return 0;
	}

	public void setOwnerGroup(String owner, String group) {
	}

	public void setAttribute(String name, int value) {
	}

	public void setMode(String name) {
	}

	public void reset() {
	}

	public void setBufferSize(int remoteBufferSize) {
		retryCount = remoteBufferSize;

	}

	public int getTimeout() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		// nop: uploadWithOptions and setFilePermissions take their own count of retries
	}

	public void setPassword(String password) {
		username = password;
	}

	public String getServerName() {
		return username;
	}

	public void setComment(String string) {
		// nop
	}

	public String getServerVersion() {
		throw new UnsupportedOperationException(messages[17]);
	}

	/**
	 * Vector.removeElement in removeListener drops only the first occurrence of a duplicate.
	 */
	public void addListener(EngineListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Forwards the event to each non-null listener. The other visit methods follow the same
	 * pattern. An exception thrown by one listener ends delivery to those after it.
	 */
	public void visitWarning(LogEvent e) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitWarning(e);
			}
		}
	}

	/**
	 * Events of this kind are not forwarded.
	 */
	public void visitComplete(StatusEvent2 e) {
	}

	/**
	 * Opens the connection: it builds a new resource from url and the credentials, marks it
	 * connected, records basePath, applies the debug level, and registers this object for the
	 * library's progress callbacks. Listeners then get an ErrorEvent2 carrying the url.
	 */
	public void disconnect() throws NestedException {
		try {
			resource = createResource();
			connected = true;
			// Taken before any setLocale, so every later path is measured from the URL's own
			// hierarchy path.
			basePath = resource.getHttpURL().getCurrentHierPath();
			if (debug) {
				resource.setDebug(3);
			}
			resource.addWebdavListener(this);
			visitFile(new ErrorEvent2(this, url));
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	public void visitFile(ErrorEvent2 e) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitFile(e);
			}
		}
	}

	public void visitPermission(RenameEvent e) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitPermission(e);
			}
		}
	}

	public void visitStart(PathEvent e) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitStart(e);
			}
		}
	}

	public void changeDirectory(String directory) throws NestedException {
		changeDirectory(directory, false);
	}

	/**
	 * deleteEntry restores the working directory before returning, so the event reports the
	 * directory the call was made from.
	 */
	public void changeDirectory(String directory, boolean deleteChildren)
			throws NestedException {
		deleteEntry(directory, deleteChildren);
		visitStart(new PathEvent(this, directory, getWorkingDirectory()));
	}

	public void visitRename(RenameEvent2 event) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitRename(event);
			}
		}
	}

	/**
	 * Issues a WebDAV DELETE on the full path plus the name. A false result becomes an exception
	 * with the messages[1] text, and success is reported through visitRename. deleteEntry and
	 * lockFile remove entries through this method.
	 */
	public synchronized void makeDirectory(String directory)
			throws NestedException {
		try {
			if (!resource.deleteMethod(getFullPath() + directory)) {
				throw new Exception(messages[1] + directory);
			}
			visitRename(new RenameEvent2(this, directory, getWorkingDirectory()));
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	/**
	 * Closes the connection. The flag is cleared first, so clearCache no longer tries to
	 * interrupt. The resource is then closed and unregistered, and listeners get a DirectoryEvent
	 * with the url. The field keeps the closed resource.
	 */
	public void refresh() throws NestedException {
		try {
			connected = false;
			if (resource != null) {
				resource.close();
				resource.removeWebdavListener(this);
				visitDirectory(new DirectoryEvent(this, url));
			}
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	public void visitDirectory(DirectoryEvent e) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitDirectory(e);
			}
		}
	}

	public void visitError(FileEvent event) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitError(event);
			}
		}
	}

	public File getLocalFile(String name) throws NestedException {
		return resolvePath(name, name);
	}

	/**
	 * Downloads remotePath into localPath under the local root. The target's canonical path is
	 * checked against the root before missing parents are created or anything is written. The
	 * finally block reports the length and elapsed milliseconds, then deletes the partial file on
	 * error. The report comes before the delete, so it shows the partial size.
	 */
	public synchronized File resolvePath(String localPath, String remotePath)
			throws NestedException {
		File localFile = new File(getLocalDirectory(), localPath);
		checkLocalPath(localFile);
		boolean error = false;
		ensureParentDirectory(localFile);
		long transferBegin = System.currentTimeMillis();
		try {
			if (!resource.getMethod(getFullPath() + remotePath, localFile)) {
				throw new Exception(messages[10] + remotePath);
			}
			return localFile;
		} catch (Exception e) {
			error = true;
			throw new NestedException(e.getMessage());
		} finally {
			visitError(new FileEvent(this, localPath, getWorkingDirectory()
					+ remotePath, localFile.length(), System
					.currentTimeMillis()
					- transferBegin, error));
			if (error) {
				localFile.delete();
			}
		}
	}

	public void retrieveFile(OutputStream output, String path)
			throws NestedException {
		throw new NestedException(messages[13]);
	}

	/**
	 * Recursively downloads the remote directory pathPattern. It enters the directory remotely
	 * and, unless the leaf is the messages[2] entry, creates a matching local folder and makes it
	 * the root. Plain files are downloaded under their own names, and other non-special
	 * subdirectories are handled by recursion. Both locations are restored in finally, and the
	 * loop stops once cancelled.
	 */
	public void deleteFile(String pathPattern) throws NestedException {
		String fileDirectory = getFullPath();
		setLocale(getFullPath() + pathPattern);
		File backupDirectory = getLocalDirectory();
		try {
			String leafName = getLastSegment(pathPattern);
			if (!leafName.equals(messages[2])) {
				File tempFile = createTempFile(leafName);
				uploadFile(tempFile);
			}
			for (Enumeration e = listFiles2(); e.hasMoreElements()
					&& !isPassive();) {
				FileRecord entry = (FileRecord) e.nextElement();
				if (!entry.isDirectory()) {
					getLocalFile(entry.getFilename());
				} else if (!isSpecialEntry(entry)) {
					// Checked before the recursive call creates the folder, so a subdirectory name
					// can't move the local root outside the current one.
					checkLocalPath(new File(getLocalDirectory(), entry.getFilename()));
					deleteFile(entry.getFilename());
				}
			}
		} finally {
			setLocale(fileDirectory);
			uploadFile(backupDirectory);
		}
		return;
	}

	/**
	 * Downloads the remote tree under pattern with retries. It lists the remote file paths and the
	 * empty remote directories, creates local folders for the empty ones, then repeats
	 * uploadEntries. After a failure with a nonzero count, it reconnects through refresh and
	 * disconnect. With retry 2 there are up to three attempts, and the third failure throws. With
	 * retry 0 the first failure throws. A negative count reconnects once, then returns without an
	 * exception and without restoring either directory.
	 */
	public void setFilePermissions(String pattern, int retry, boolean overwrite)
			throws NestedException {
		String directory = getWorkingDirectory();
		setLocale(pattern);
		File backupDirectory = getLocalDirectory();
		String leafName = getLastSegment(pattern);
		if (!leafName.equals(messages[2])) {
			File tempFile = createTempFile(leafName);
			uploadFile(tempFile);
		}
		Vector localFiles = collectLocalFiles(pattern);
		Vector remoteFiles = collectRemoteFiles(pattern);
		File localDir = new File(pattern);
		createDirectories(remoteFiles, localDir);
		// Captured after entering pattern, so each entry is resolved relative to the remote start
		// of the tree.
		String localDirectory = getWorkingDirectory();
		File initialDirectory = getLocalDirectory();
		boolean uploadedOk = false;
		do {
			try {
				uploadEntries(localDirectory, initialDirectory, overwrite,
						localFiles);
				uploadedOk = true;
			} catch (Exception e) {
				if (retry != 0) {
					refresh();
					disconnect();
				} else {
					throw new NestedException(e.getMessage());
				}
			}
		} while (retry-- > 0 && !uploadedOk);
		if (uploadedOk) {
			setLocale(directory);
			uploadFile(backupDirectory);
		}
		return;
	}

	/**
	 * Downloads each remaining remote path. For each one it first returns to the remote start
	 * directory and the local root it started from. If FileTools gives a non-empty relative path,
	 * it enters that path remotely and switches the local root to a matching folder. The file is
	 * then fetched by its leaf name. The entry is removed from the list only after a successful
	 * fetch, so a retry resumes with the files still pending.
	 */
	private void uploadEntries(String localDirectory, File initialDirectory,
			boolean overwrite, Vector localFiles) throws IOException,
			NestedException {
		File localDir = new File(localDirectory);
		while (localFiles.size() > 0 && !isPassive()) {
			setLocale(localDirectory);
			uploadFile(initialDirectory);
			String localFile = (String) localFiles.elementAt(0);
			File fileToUpload = new File(localFile);
			String relativePath = FileTools.getRelativePath(localDir,
					fileToUpload);
			if (relativePath != null && !relativePath.equals("")) {
				setLocale(relativePath);
				File tempFile = createTempFile(relativePath);
				uploadFile(tempFile);
			}
			File localFileName = getLocalFile(fileToUpload.getName());
			localFiles.remove(0);
		}
	}

	/**
	 * Creates a local folder for each empty remote directory. createTempFile creates directories,
	 * so no files are made here.
	 */
	private void createDirectories(Vector remoteFiles, File localDir)
			throws NestedException {
		for (Enumeration e = remoteFiles.elements(); e.hasMoreElements();) {
			String remoteFile = (String) e.nextElement();
			File fileToDelete = new File(remoteFile);
			try {
				String relativePath = FileTools.getRelativePath(localDir,
						fileToDelete, false);
				if (StringTools.isValidString(relativePath)) {
					File tempFile = createTempFile(relativePath);
				}
			} catch (IOException e1) {
				throw new NestedException(e1.getMessage());
			}
		}
	}

	/**
	 * Collects the absolute paths of the regular files below root, depth first; directories
	 * themselves are not listed.
	 */
	private Vector listFilesRecursive(File root) {
		Vector result = new Vector();
		File[] files = root.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				result.addAll(listFilesRecursive(file));
			} else {
				result.add(file.getAbsolutePath());
			}
		}
		return result;
	}

	/**
	 * Walks the remote tree from the current directory and collects the paths of empty,
	 * non-special subdirectories, each prefixed with directory. Non-empty subdirectories are
	 * entered, searched recursively and left again.
	 */
	private Vector collectRemoteFiles(String directory) throws NestedException {
		Vector result = new Vector();
		// The separator is appended only when the prefix doesn't already end with the separator or
		// the file suffix.
		if (!directory.endsWith(pathSeparator)
				&& !directory.endsWith(fileSuffix)) {
			directory += pathSeparator;
		}
		for (Enumeration e = listFiles2(); e.hasMoreElements();) {
			FileRecord record = (FileRecord) e.nextElement();
			if (record.isDirectory() && !isSpecialEntry(record)) {
				if (isEmptyDirectory(record.getFilename())) {
					result.add(directory + record.getFilename());
				} else {
					String previousDirectory = getWorkingDirectory();
					setLocale(record.getFilename());
					result.addAll(collectRemoteFiles(directory + record.getFilename()));
					setLocale(previousDirectory);
				}
			}
		}
		return result;
	}

	/**
	 * Despite its name, it walks the remote tree and collects the path of every remote file,
	 * prefixed with the working directory in force at its level. Each nested call recomputes that
	 * prefix after its setLocale.
	 */
	private Vector collectLocalFiles(String directory) throws NestedException {
		Vector result = new Vector();
		String currentDirectory = getWorkingDirectory();
		if (!currentDirectory.endsWith(pathSeparator)
				&& !currentDirectory.endsWith(fileSuffix)) {
			currentDirectory += pathSeparator;
		}
		for (Enumeration e = listFiles2(); e.hasMoreElements();) {
			FileRecord record = (FileRecord) e.nextElement();
			if (record.isDirectory()) {
				if (!isSpecialEntry(record)) {
					String previousDirectory = getWorkingDirectory();
					setLocale(record.getFilename());
					result.addAll(collectLocalFiles(currentDirectory));
					setLocale(previousDirectory);
				}
			} else {
				result.add(currentDirectory + record.getFilename());
			}
		}
		return result;
	}

	/**
	 * The flag stays set until flush(), so every later loop that checks isPassive ends at once.
	 */
	public void clearCache() {
		cancelled = true;
		if (connected) {
			resource.interrupt();
		}
	}

	public boolean isPassive() {
		return cancelled;
	}

	/**
	 * Creates a remote collection (MKCOL) for a single-segment name. A name containing the
	 * separator is rejected with the messages[5] text. sendFile, uploadWithOptions and
	 * makeRemoteDirectories swallow its exceptions, so a collection that already exists doesn't
	 * stop them.
	 */
	public void removeDirectory(String remoteDirectory) throws NestedException {
		if (remoteDirectory.indexOf(pathSeparator) >= 0) {
			throw new NestedException(messages[5]);
		}
		try {
			if (!resource.mkcolMethod(getFullPath() + remoteDirectory)) {
				throw new Exception(messages[4] + remoteDirectory);
			}
			visitPermission(new RenameEvent(this, remoteDirectory,
					getWorkingDirectory()));
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	/**
	 * Ensures that every segment of directory exists remotely. The current full path is stripped
	 * from the front, then each segment is tried with setLocale. When entering fails, the method
	 * goes back, creates the segment and enters it. At the end it returns to the starting
	 * directory.
	 */
	public void touchFile(String directory) throws NestedException {
		String directoryPrefix = getFullPath();
		if (directory.indexOf(directoryPrefix) == 0) {
			directory = directory.substring(directoryPrefix.length());
		}
		for (StringTokenizer st = new StringTokenizer(directory, pathSeparator); st
				.hasMoreElements();) {
			String path = (String) st.nextElement();
			String testPath = getFullPath();
			try {
				String testDirectory = path + pathSeparator;
				setLocale(getFullPath() + testDirectory);
			} catch (NestedException e) {
				setLocale(testPath);
				removeDirectory(path);
				setLocale(getFullPath() + path);
			}
		}
		setLocale(directoryPrefix);
	}

	/**
	 * Creates a local directory, not a file, under the root together with its missing parents. It
	 * returns the directory whether or not it already existed; the mkdir result is not checked.
	 */
	public File createTempFile(String leafName) {
		File tempFile = new File(getLocalDirectory(), leafName);
		ensureParentDirectory(tempFile);
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		return tempFile;
	}

	public void deleteAll(Enumeration file) throws NestedException {
		for (; file.hasMoreElements() && !isPassive();) {
			String path = file.nextElement().toString();
			if (path != null) {
				getLocalFile(path);
			}
		}
	}

	/**
	 * Downloads each plain file in the current remote directory whose name matches the compiled
	 * pattern.
	 */
	public synchronized void chmod(String filePattern) throws NestedException {
		Regex matcher = compileRegex(filePattern);
		for (Enumeration p = listFiles2(); p.hasMoreElements() && !isPassive();) {
			FileRecord node = (FileRecord) p.nextElement();
			String name = node.getFilename();
			if (!node.isDirectory() && matcher.matches(name)) {
				getLocalFile(name);
			}
		}
	}

	/**
	 * Uploads each named local file under the same remote name through setCharset, appendFile and
	 * copyFile.
	 */
	public void uploadAll(Enumeration file) throws NestedException {
		while (file.hasMoreElements() && !isPassive()) {
			String path = (String) file.nextElement();
			if (path != null) {
				setCharset(path);
			}
		}
	}

	/**
	 * Uploads the matching entries of the local root. Directories among them go through uploadAs
	 * into the recursive directory upload.
	 */
	public synchronized void setOwner(String filePattern) throws NestedException {
		Regex matcher = compileRegex(filePattern);
		File[] files = getLocalDirectory().listFiles();
		for (int i = 0; i < files.length && !isPassive(); i++) {
			if (matcher.matches(files[i].getName())) {
				downloadFile(files[i]);
			}
		}
	}

	public void visitProgress(TransferEvent event) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitProgress(event);
			}
		}

	}

	/**
	 * Converts the library's progress callback into a TransferEvent for the current working
	 * directory, with 0 in the field after the directory.
	 */
	public void progress(WebdavProgressEvent event) {
		visitProgress(new TransferEvent(event.getSource(), event.getFileName(),
				getWorkingDirectory(), 0, event.getBytes(),
				event.getTotalBytes()));
	}

	public void removeListener(EngineListener listener) {
		listeners.removeElement(listener);
	}

	public void visitFinish(MessageEvent event) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitFinish(event);
			}
		}

	}

	/**
	 * Moves currentName to newName in the current directory. The listing is scanned for an entry
	 * whose name equals the full current path; a collection gets a trailing separator on both
	 * paths. After the loop, resource means the field again, so the move runs on the current
	 * collection.
	 */
	public synchronized void renameFile(String currentName, String newName)
			throws NestedException {
		String currentPath = getFullPath() + currentName;
		String newPath = getFullPath() + newName;
		try {
			WebdavResource[] entries = resource.listWebdavResources();
			for (int i = 0; i < entries.length; i++) {
				WebdavResource resource = entries[i];
				if (resource.getName().equals(currentPath)) {
					// collections are moved with a trailing separator
					if (resource.isCollection()) {
						currentPath += pathSeparator;
						newPath += pathSeparator;
					}
					break;
				}
			}
			if (resource.moveMethod(currentPath, newPath)) {
				visitFinish(new MessageEvent(this, currentName, newName,
						getWorkingDirectory()));
				return;
			}
			// Thrown inside the try, so the catch wraps it again with the same message.
			throw new NestedException(messages[15] + currentName);
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	public void flush() {
		cancelled = false;
	}

	public void visitSkip(NameEvent n) {
		// nop
	}

	public void setFileSize(String name, long position) throws NestedException {
		resume(name, name, position);
	}

	/**
	 * Resumes a download from position to the last byte. With a remote size of 100, position 40
	 * requests bytes 40 to 99, and position 100 returns at once because it exceeds 99. That early
	 * return still passes through finally and reports a success event. The local file is deleted
	 * only if the transfer failed and the file is empty, so data saved earlier survives. A failure
	 * in getFileSize happens before timing starts, so it sends no event.
	 */
	public void resume(String localName, String remoteName, long position)
			throws NestedException {
		boolean error = false;
		File localFile = new File(getLocalDirectory(), localName);
		long size = getFileSize(remoteName);
		long transferBegin = System.currentTimeMillis();
		try {
			if (position > (size - 1)) {
				return;
			}
			if (!resource.getMethod(getFullPath() + remoteName, localFile,
					position, size - 1, size)) {
				throw new Exception(messages[10] + remoteName);
			}
		} catch (Exception e) {
			error = true;
			throw new NestedException(e.getMessage());
		} finally {
			visitError(new FileEvent(this, localName, getWorkingDirectory()
					+ remoteName, size, System.currentTimeMillis()
					- transferBegin, error));
			if (error && localFile.length() == 0) {
				localFile.delete();
			}
		}
	}

	/**
	 * Uploads the local file from position to its last byte. A position past the end returns
	 * before timing starts and sends no event. On error the event carries -1 as the size.
	 */
	public void resumeFrom(File path, long position) throws NestedException {
		boolean error = false;
		String name = path.getName();
		long size = path.length();
		if (position > (size - 1)) {
			return;
		}
		long transferBegin = System.currentTimeMillis();
		try {
			if (!resource.putMethod(getFullPath() + name, path, position,
					size - 1, path.length())) {
				throw new Exception(messages[3] + path.getName());
			}
		} catch (Exception e) {
			error = true;
			throw new NestedException(e.getMessage());
		} finally {
			visitLink(new LinkEvent(this, path.getName(), getWorkingDirectory()
					+ name, error ? -1 : path.length(), System
					.currentTimeMillis()
					- transferBegin));
		}
	}

	/**
	 * The path is resolved against the JVM's working directory, not the local root.
	 */
	public void truncate(String path, long position) throws NestedException {
		resumeFrom(new File(path), position);
	}

	public void visitLink(LinkEvent event) {
		for (Enumeration n = listeners.elements(); n.hasMoreElements();) {
			EngineListener listener = (EngineListener) n.nextElement();
			if (listener != null) {
				listener.visitLink(event);
			}
		}
	}

	/**
	 * PUTs the buffer to path exactly as given, without the getFullPath prefix. The event reports
	 * the buffer length, or -1 on error.
	 */
	public void writeBytes(byte[] inputBuffer, String path)
			throws NestedException {
		boolean error = false;
		long transferBegin = System.currentTimeMillis();
		try {
			if (!resource.putMethod(path, inputBuffer)) {
				throw new Exception(messages[20]);
			}
		} catch (Exception e) {
			error = true;
			throw new NestedException(e.getMessage());
		} finally {
			visitLink(new LinkEvent(this, path, getWorkingDirectory(),
					error ? -1 : inputBuffer.length, System
							.currentTimeMillis()
							- transferBegin));
		}
		return;
	}

	public void writeBytes(byte[] inputBuffer, String path, boolean append)
			throws NestedException {
		writeBytes(inputBuffer, path);
	}

	public synchronized void downloadFile(File sourceFile)
			throws NestedException {
		uploadFile(sourceFile, false);
	}

	public synchronized void setCharset(String localName) throws NestedException {
		appendFile(localName, false);
	}

	public synchronized void appendFile(String localName, boolean fileBuffering)
			throws NestedException {
		copyFile(localName, localName, fileBuffering);
	}

	public void copyFile(String remotePath, String localPath)
			throws NestedException {
		copyFile(remotePath, localPath, false);
	}

	/**
	 * The first argument names the local file under the root; the second is the remote name it is
	 * stored as.
	 */
	public synchronized void copyFile(String remotePath, String localPath,
			boolean fileBuffering) throws NestedException {
		File localFile = new File(getLocalDirectory(), remotePath);
		uploadAs(localFile, localPath, fileBuffering);
	}

	public synchronized void uploadFile(File localFile, boolean fileBuffering)
			throws NestedException {
		uploadAs(localFile, localFile.getName(), fileBuffering);
	}

	public synchronized void uploadAs(File localFile, String name)
			throws NestedException {
		uploadAs(localFile, name, false);
	}

	/**
	 * A directory is handed to the recursive directory upload. Anything else is PUT to the full
	 * path plus name, and the event reports the file length, or -1 on failure.
	 */
	public synchronized void uploadAs(File localFile, String name,
			boolean fileBuffering) throws NestedException {
		if (localFile.isDirectory()) {
			deleteLocal(localFile);
			return;
		}
		boolean error = false;
		long transferBegin = System.currentTimeMillis();
		try {
			if (!resource.putMethod(getFullPath() + name, localFile)) {
				throw new Exception(messages[3]
						+ localFile.getName());
			}
		} catch (Exception e) {
			error = true;
			throw new NestedException(e.getMessage());
		} finally {
			visitLink(new LinkEvent(this, localFile.getName(),
					getWorkingDirectory() + name, error ? -1 : localFile
							.length(), System.currentTimeMillis()
							- transferBegin));
		}
	}

	/**
	 * With a temporary suffix, the file is first PUT under a name built from its own name and
	 * tempPath. If not cancelled, the real name is then deleted and the temporary copy renamed
	 * onto it, ignoring failures of either step. The target is replaced only after the whole file
	 * has arrived. Without a suffix, it is a plain upload.
	 */
	public void downloadTo(String tempPath, File sourceFile)
			throws NestedException {
		if (StringTools.isValidString(tempPath)) {
			String fileName;
			if (tempPath.startsWith("")) {
				fileName = sourceFile.getName() + tempPath;
			} else {
				fileName = sourceFile.getName() + "" + tempPath;
			}
			uploadAs(sourceFile, fileName);
			if (!isPassive()) {
				String sourceName = sourceFile.getName();
				try {
					makeDirectory(sourceName);
				} catch (NestedException e) {
				}
				try {
					renameFile(fileName, sourceName);
				} catch (NestedException e) {
				}
			}
			return;
		}
		uploadFile(sourceFile, false);
	}

	public void deleteLocal(File directory) throws NestedException {
		sendFile(directory, null);
	}

	/**
	 * Recursively uploads a local directory. It tries to create the remote collection, enters it,
	 * and makes the local directory the root. Files are sent through downloadTo and non-special
	 * subdirectories through recursion. Both locations are restored in finally.
	 */
	public void sendFile(File directory, String tempPath)
			throws NestedException {
		Assert.isTrue(directory.exists() && directory.isDirectory(), messages[9]
				+ directory.getAbsolutePath());
		try {
			removeDirectory(directory.getName());
		} catch (NestedException e) {
		}
		String directoryPrefix = getFullPath();
		File previousDirectory = null;
		try {
			String fileName = directory.getName();
			setLocale(getFullPath() + fileName + pathSeparator);
			previousDirectory = getLocalDirectory();
			uploadFile(directory);
			for (Enumeration e = listRoots(); e.hasMoreElements()
					&& !isPassive();) {
				File file = (File) e.nextElement();
				if (file.isFile()) {
					downloadTo(tempPath, file);
				} else if (!isSpecialFile(file)) {
					sendFile(file, tempPath);
				}
			}
		} finally {
			setLocale(directoryPrefix);
			uploadFile(previousDirectory);
		}
		return;
	}

	/**
	 * Uploads a local tree with retries, following the same counting as setFilePermissions. Remote
	 * directories for empty local folders are created first. uploadFiles never removes finished
	 * entries, so each retry starts over with the full list.
	 */
	public void uploadWithOptions(File directory, int retry, boolean overwrite,
			String tempPath) throws NestedException {
		Assert.isTrue(directory.exists() && directory.isDirectory(), messages[9]
				+ directory.getAbsolutePath());
		try {
			removeDirectory(directory.getName());
		} catch (NestedException e1) {
		}
		String previousDirectory = getWorkingDirectory();
		setLocale(directory.getName());
		File backupDirectory = getLocalDirectory();
		uploadFile(directory);
		Vector localFiles = listFilesRecursive(directory);
		String remoteDirectory = getWorkingDirectory();
		createRemoteDirectories(FileTools.getEmptyDirList(directory), directory);
		boolean uploadedOk = false;
		do {
			try {
				uploadFiles(localFiles, remoteDirectory, directory, tempPath,
						overwrite);
				uploadedOk = true;
			} catch (Exception e) {
				if (retry != 0) {
					refresh();
					disconnect();
				} else {
					throw new NestedException(e.getMessage());
				}
			}
		} while (retry-- > 0 && !uploadedOk);
		if (uploadedOk) {
			setLocale(previousDirectory);
			uploadFile(backupDirectory);
		}
		return;
	}

	/**
	 * For each file, returns to the remote start directory and works out the file's relative
	 * directory. The first time a relative directory appears, makeRemoteDirectories creates and
	 * enters it; later files in it only enter it. The file is then uploaded if it is a regular
	 * file.
	 */
	private void uploadFiles(Vector localFiles, String remoteDirectory,
			File localDir, String tempPath, boolean overwrite)
			throws NestedException, IOException {
		Vector remoteFiles = new Vector();
		for (Iterator e = localFiles.iterator(); e.hasNext() && !isPassive();) {
			String localFileName = (String) e.next();
			File localFile = new File(localFileName);
			setLocale(remoteDirectory);
			String relativePath = FileTools.getRelativePath(localDir, localFile);
			if (StringTools.isValidString(relativePath)) {
				if (addIfAbsent(remoteFiles, relativePath)) {
					makeRemoteDirectories(relativePath);
				} else {
					setLocale(relativePath);
				}
			}
			if (localFile.isFile()) {
				downloadTo(tempPath, localFile);
			}
		}
	}

	/**
	 * Adds fileName unless an entry with the same name and the same parent is already present, and
	 * returns whether it was added. For example, "a/b" and "c/b" differ in parent, so both are
	 * added.
	 */
	private boolean addIfAbsent(Vector collection, String fileName) {
		File newFile = new File(fileName);
		String parent = newFile.getParent();
		for (Iterator i = collection.iterator(); i.hasNext();) {
			File file = new File((String) i.next());
			String otherParent = file.getParent();
			if (newFile.getName().equals(file.getName())
					&& (otherParent == null && parent == null
					|| otherParent != null && otherParent.equals(parent))) {
				return false;
			}
		}
		collection.add(fileName);
		return true;
	}

	/**
	 * Creates the remote directory chain for each empty local directory, returning to the starting
	 * directory between entries.
	 */
	private void createRemoteDirectories(Vector localDirs, File localDirectory)
			throws NestedException {
		try {
			Enumeration e = localDirs.elements();
			String directory = getWorkingDirectory();
			if (!directory.endsWith(pathSeparator)
					&& !directory.endsWith(fileSuffix)) {
				directory += pathSeparator;
			}
			while (e.hasMoreElements()) {
				String localDir = (String) e.nextElement();
				File dir = new File(localDir);
				String relativePath = FileTools.getRelativePath(localDirectory,
						dir, false);
				makeRemoteDirectories(relativePath);
				setLocale(directory);
			}
		} catch (IOException e1) {
			throw new NestedException(e1.getMessage());
		}
	}

	/**
	 * Recurses to the topmost parent first, then creates (ignoring errors) and enters each segment
	 * in turn. For "a/b", it creates and enters a, then creates and enters b. Segments are split
	 * by File, so the platform separator applies.
	 */
	private void makeRemoteDirectories(String localDir) throws NestedException {
		File dir = new File(localDir);
		if (dir.getParent() != null) {
			makeRemoteDirectories(dir.getParent());
		}
		String dirName = dir.getName();
		try {
			removeDirectory(dirName);
		} catch (NestedException e) {
		}
		setLocale(dirName);
	}

	/**
	 * Compiles the pattern on every call. Perl5Matcher.contains succeeds when the pattern occurs
	 * anywhere in the path.
	 */
	private static boolean matchesPattern(String remotePath,
			String filePattern) throws NestedException {
		try {
			Perl5Matcher matcher = new Perl5Matcher();
			Perl5Compiler compiler = new Perl5Compiler();
			return matcher.contains(remotePath, compiler.compile(filePattern));
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		}
	}

	/**
	 * For each entry of the current remote directory whose name contains a pattern match, a
	 * directory goes through changeDirectory and a file through makeDirectory.
	 */
	public synchronized void lockFile(String filePattern) throws NestedException {
		for (Enumeration nodes = listFiles2(); nodes.hasMoreElements()
				&& !isPassive();) {
			FileRecord node = (FileRecord) nodes.nextElement();
			String path = node.getFilename();
			if (matchesPattern(path, filePattern)) {
				if (node.isDirectory()) {
					changeDirectory(path);
				} else {
					makeDirectory(path);
				}
			}
		}
	}

	public String readFile(String path) throws NestedException {
		return computeChecksum(new File(path));
	}

	/**
	 * Streams a local file to the remote side under its own name, or a numbered variant of it. The
	 * stream is closed in finally, and the remote name used is returned.
	 */
	public String computeChecksum(File path) throws NestedException {
		InputStream input = null;
		String name = null;
		try {
			input = new FileInputStream(path);
			name = path.getName();
			return storeStream(input, name);
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		} finally {
			IOTools.close(input);
		}
	}

	/**
	 * uniqueName chooses a free name from one listing before the PUT. The event always reports 0
	 * bytes; if choosing the name fails, it carries the original name.
	 */
	public synchronized String storeStream(InputStream inputStream, String path)
			throws NestedException {
		long transferBegin = System.currentTimeMillis();
		try {
			path = uniqueName(path);
			if (!resource.putMethod(getFullPath() + path, inputStream)) {
				throw new Exception(messages[3] + path);
			}
			return path;
		} catch (Exception e) {
			throw new NestedException(e.getMessage());
		} finally {
			visitLink(new LinkEvent(this, path, getWorkingDirectory(), 0, System
					.currentTimeMillis()
					- transferBegin));
		}
	}

	/**
	 * Joins basePath and the working directory, then drops one leading character at a time while
	 * the string starts with the messages[19] prefix.
	 */
	public String getFullPath() {
		String directory = basePath + getWorkingDirectory();
		while (directory.startsWith(messages[19])) {
			directory = directory.substring(1, directory.length());
		}
		return directory;
	}

	/**
	 * Names matched here are skipped by the recursive local upload.
	 */
	private static boolean isSpecialFile(File f) {
		String filename = f.getName();
		return filename.equals("")
				|| filename.equals("")
				|| filename.equals("");
	}

	/**
	 * Names matched here are skipped by the remote walks and by the emptiness test.
	 */
	private static boolean isSpecialEntry(FileRecord file) {
		String filename = file.getFilename();
		return filename.equals("")
				|| filename.equals("")
				|| filename.equals("");
	}

	/**
	 * Returns the last segment of a pattern. A pattern that is only the separator or the suffix is
	 * returned unchanged. Otherwise one trailing marker character is dropped, and the text after
	 * the last separator, or else after the last suffix, is returned.
	 */
	private String getLastSegment(String pattern) {
		pattern = pattern.trim();
		if (pattern.equals(pathSeparator)
				|| pattern.equals(fileSuffix)) {
			return pattern;
		}
		if (pattern.endsWith(pathSeparator)
				|| pattern.endsWith(fileSuffix)) {
			pattern = pattern.substring(0, pattern.length() - 1);
		}
		if (pattern.indexOf(pathSeparator) != -1) {
			pattern = pattern.substring(pattern.lastIndexOf(pathSeparator) + 1);
			return pattern;
		}
		if (pattern.indexOf(fileSuffix) != -1) {
			pattern = pattern.substring(pattern.lastIndexOf(fileSuffix) + 1);
			return pattern;
		}
		return pattern;
	}

	/**
	 * Enters the named subdirectory and reports true when it holds only special entries. The
	 * previous directory is restored in finally, even when listing throws.
	 */
	private boolean isEmptyDirectory(String name) throws NestedException {
		String directoryPrefix = getFullPath();
		setLocale(directoryPrefix + name);
		try {
			for (Enumeration e = listDirectory(""); e.hasMoreElements();) {
				FileRecord file = (FileRecord) e.nextElement();
				if (!isSpecialEntry(file)) {
					return false;
				}
			}
			return true;
		} finally {
			setLocale(directoryPrefix);
		}
	}

	/**
	 * Joins the row's fields, with the messages[14] entry placed between neighbors.
	 */
	private String joinSegments(String[] entry) {
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < entry.length; i++) {
			if (i > 0) {
				list.append(messages[14]);
			}
			list.append(entry[i]);
		}
		return list.toString();
	}

	/**
	 * Appends iteration to the whole name and checks it against the listing. On a clash it tries
	 * 1, then each next number. With "r.txt" and "r.txt1" both present, the result is "r.txt2".
	 */
	private String uniqueName(String path, List files, String iteration) {
		String newPath = path + iteration;
		for (Iterator i = files.iterator(); i.hasNext();) {
			FileRecord entry = (FileRecord) i.next();
			if (entry.getFilename().equals(newPath)) {
				if (StringTools.isValidString(iteration)) {
					int number = Integer.parseInt(iteration);
					return uniqueName(path, files, Integer
							.toString(number + 1));
				}
				return uniqueName(path, files, Integer.toString(1));
			}
		}
		return newPath;
	}

	/**
	 * The directory is listed once, and every candidate is checked against that snapshot.
	 */
	private String uniqueName(String path) throws NestedException {
		return uniqueName(path, Collections.list(listDirectory("")), "");
	}

	/**
	 * Rejects a file whose canonical path lies outside the local root. The trailing separator on
	 * the root prevents a false match on a longer sibling name: for root /data/in, the file
	 * /data/inbox/f fails because it doesn't start with "/data/in/".
	 */
	private void checkLocalPath(File file) throws NestedException {
		try {
			String root = getLocalDirectory().getCanonicalPath();
			if (!root.endsWith(File.separator)) {
				root += File.separator;
			}
			if (!file.getCanonicalPath().startsWith(root)) {
				throw new NestedException("Invalid local path: " + file.getPath());
			}
		} catch (IOException e) {
			throw new NestedException(e.getMessage());
		}
	}

	/**
	 * Creates missing ancestors from the top down, so each mkdir finds its parent present.
	 */
	private void ensureParentDirectory(File file) {
		String parent = file.getParent();
		File parentFile = new File(parent);
		if (!parentFile.exists()) {
			ensureParentDirectory(parentFile);
			parentFile.mkdir();
		}
	}

	/**
	 * Maps a remote child to a FileRecord with its leaf name, collection flag, content length and
	 * last-modified time.
	 */
	private FileRecord toEntry(WebdavResource resource) {
		FileRecord entry = new FileRecord();
		entry.setFilename(getLeafName(resource.getName()));
		entry.setDirectory(resource.isCollection());
		entry.setFilesize(resource.getGetContentLength());
		entry.setDate(new Date(resource.getGetLastModified()));
		return entry;
	}

	private String getLeafName(String path) {
		String[] segments = StringTools.split(path, pathSeparator, false);
		return segments.length > 0 ? segments[segments.length - 1]
				: "";
	}

	/**
	 * Enters the directory and DELETEs each file in it. With deleteChildren set, it also recurses
	 * into non-special subdirectories. After restoring the path, the recursive mode deletes the
	 * directory itself with a trailing separator, unless the name is empty or the messages[2]
	 * entry. The non-recursive mode deletes it only when it is empty.
	 */
	private void deleteEntry(String directory, boolean deleteChildren)
			throws NestedException {
		String directoryPrefix = getFullPath();
		try {
			if (directory.endsWith(pathSeparator)) {
				directory = directory.substring(0, directory.length() - 1);
			}
			setLocale(getFullPath() + directory + pathSeparator);
			for (Enumeration e = listDirectory(""); e.hasMoreElements();) {
				FileRecord file = (FileRecord) e.nextElement();
				if (!file.isDirectory()) {
					makeDirectory(file.getFilename());
				} else if (deleteChildren && !isSpecialEntry(file)) {
					deleteEntry(file.getFilename(), deleteChildren);
				}
			}
		} finally {
			setLocale(directoryPrefix);
		}
		if (!directory.equals("")
				&& !directory.equals(messages[2])
				&& deleteChildren) {
			makeDirectory(directory + pathSeparator);
		}
		if (!deleteChildren && isEmptyDirectory(directory)) {
			makeDirectory(directory);
		}
		return;
	}

	/**
	 * Resolves rootPrefix canonically and turns backslashes into forward slashes. If
	 * canonicalization fails, the string keeps its initial value.
	 */
	private void initRootDirectory() {
		synchronized (this) {
			File rootFile = new File(rootPrefix);
			String rootString = "";
			try {
				rootString = rootFile.getCanonicalPath().replace('\\', '/');
			} catch (IOException e) {
				// ignore
			}
			// create File from canonical path
			rootDirectory = new File(rootString);
		}
	}

	private WebdavResource createResource() throws Exception {
		HttpURL baseURL = createUrl();
		if (StringTools.isValidString(username)) {
			baseURL.setUserinfo(username, password);
		}
		return new WebdavResource(baseURL);
	}

	/**
	 * Chooses the URL class by a case-insensitive prefix test: the messages[6] prefix gives
	 * HttpsURL and is tested first, the messages[8] prefix gives HttpURL, and anything else raises
	 * URIException.
	 */
	private HttpURL createUrl() throws URIException {
		if (url.toLowerCase().startsWith(messages[6])) {
			return new HttpsURL(url);
		}
		if (url.toLowerCase().startsWith(messages[8])) {
			return new HttpURL(url);
		}
		throw new URIException(messages[7] + url);
	}

	/**
	 * A filter that isValidString rejects gets a PositiveRegex; any other filter is compiled by
	 * the factory, and errors are wrapped.
	 */
	private Regex compileRegex(String filter) throws NestedException {
		try {
			return StringTools.isValidString(filter) ? regexFactory.create(filter)
					: new PositiveRegex();
		} catch (Exception e) {
			throw new NestedException(e);
		}
	}

	/**
	 * Package-level access to the current resource, which is null before a connection.
	 */
	static WebdavResource resourceOf(WebdavStorage storage) {
		return storage.resource;
	}

	/**
	 * Cycle of keys that decryptString applies by index modulo 5. It is declared before messages
	 * so that it is initialized before that table is built.
	 */
	private static final char[] xorKeys = { 39, 104, 102, 2, 109 };

	/**
	 * Built once at class initialization from toXorChars and decryptString, then read by index
	 * throughout the class.
	 */
	private static final String[] messages = {
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")) };

	/**
	 * A single-character input gets an extra XOR with 109; longer inputs pass through unchanged.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			char constant = 109;
			chars[0] ^= constant;
		}
		return chars;
	}

	/**
	 * XORs each character in place with the key at its index modulo 5, then interns the resulting
	 * string.
	 */
	private static String decryptString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] ^= xorKeys[i % 5];
		}
		return new String(chars).intern();
	}
}
