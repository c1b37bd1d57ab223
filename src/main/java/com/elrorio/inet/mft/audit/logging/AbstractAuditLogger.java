/*
 * Turns domain, service, transport, security and configuration events from the event bus into
 * TransferRecord entries and hands each one to the abstract write method, which subclasses
 * implement to store them. bindEvents registers the instance for every handled event type, and
 * unbindEvents removes the same set, so a logger receives nothing until it is bound. Each handler
 * builds a new record, sets a content type looked up in the resource bundle, and usually sets a
 * description. Records for connection-based events reuse record fields to hold server and client
 * addresses and the username. The bundle name and all lookup keys are computed once, during class
 * initialization, by the static decode helpers.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.ActionExecutedEvent;
import com.elrorio.inet.mft.common.ActionExecutedListener;
import com.elrorio.inet.mft.common.AbstractDomainService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedListener;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadListener;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadListener;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerConnectedListener;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedListener;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedHandler;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedHandler;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledListener;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedListener;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.inet.mft.transport.events.AbstractFileSystemEvent;
import com.elrorio.inet.mft.transport.events.AbstractTransportEvent;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * Subclasses supply only write(TransferRecord); the methods below implement every listener and
 * handler interface listed here. To add an event type, implement its interface, add a handler, and
 * add matching calls in bindEvents and unbindEvents.
 */
public abstract class AbstractAuditLogger extends AbstractDomainService implements DomainStartedListener, DomainStoppedListener,
		ServiceStartEvent.Handler, ServiceStopEvent.Handler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler,
		UserLogoutEvent.Handler, CommandReceivedEvent.Handler, ReplySentEvent.Handler, DirectoryCreateEvent.Handler, DirectoryDeleteEvent.Handler,
		DirectoryChangeEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileRenameEvent.Handler, FileDeleteEvent.Handler,
		EmailFileSentEvent.Handler, EmailFileRetrievedEvent.Handler, ExternalFileDownloadListener, ExternalFileUploadListener, AccountDisabledListener, IPBlockedListener,
		ActionExecutedListener, LogRequestListener, AccountUpdatedHandler, AccountDeletedHandler, GroupUpdatedHandler, GroupDeletedHandler, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler,
		IPAccessRulesUpdatedListener, ManagerConnectedListener, ManagerDisconnectedListener, DirectoryMonitorUpdatedHandler, DirectoryMonitorDeletedHandler {

	/**
	 * Name of the resource bundle used for content types and descriptions. Static initialization
	 * finishes before any constructor runs, so the instance field below can use it safely.
	 */
	protected static final String bundleName = decode(toCharArray(""));
	/**
	 * When false, CommandReceivedEvent and ReplySentEvent are dropped before a record is built;
	 * every other event is logged regardless. It is fixed at construction.
	 */
	protected final boolean logCommands;
	/**
	 * Per-instance bundle; every localized content type and formatted description is looked up
	 * here using keys from the strings table.
	 */
	protected final Resources resources = new Resources(bundleName);

	/**
	 * The domain goes to the base service, which provides the eventBus used by bindEvents and
	 * unbindEvents.
	 */
	public AbstractAuditLogger(Domain domain, boolean logCommands) {
		super(domain);
		this.logCommands = logCommands;
	}

	/**
	 * Entries that arrive already built are written unchanged. The notification is marked handled
	 * only after write returns, so if write throws it stays unhandled.
	 */
	@Override
	public void onLogEntryNotify(LogEntryNotifyEvent notification) {
		write(notification.getEntry());
		notification.setHandled();
	}

	/**
	 * Domain records carry no addresses. The description is a fixed prefix from the strings table
	 * joined directly to the domain name, not formatted through the bundle.
	 */
	@Override
	public void handle(DomainStartedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[55]));
		transfer.setDescription(strings[18] + event.getDomain().getName());
		write(transfer);
	}

	/**
	 * Same shape as the start record; only the content-type key differs.
	 */
	@Override
	public void handle(DomainStoppedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[17]));
		transfer.setDescription(strings[18] + event.getDomain().getName());
		write(transfer);
	}

	/**
	 * Service records reuse fileName for the server IP and flags for the server port. The success
	 * flag chooses between two content-type keys, and the service name becomes the description.
	 */
	@Override
	public void handle(ServiceStartEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setFileName(event.getServerIP());
		transfer.setFlags(event.getServerPort());
		String contentType = event.isSuccess() ? strings[38] : strings[37];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(event.getService());
		write(transfer);
	}

	/**
	 * Stop events have no success flag, so one content-type key covers every stop.
	 */
	@Override
	public void handle(ServiceStopEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setFileName(event.getServerIP());
		transfer.setFlags(event.getServerPort());
		transfer.setContentType(resources.getString(strings[16]));
		transfer.setDescription(event.getService());
		write(transfer);
	}

	/**
	 * Connect and disconnect records hold only the four address fields from buildTransportRecord
	 * plus a content type; no username is set.
	 */
	@Override
	public void handle(UserConnectEvent event) {
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setContentType(resources.getString(strings[10]));
		write(transfer);
	}

	@Override
	public void handle(UserDisconnectEvent event) {
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setContentType(resources.getString(strings[5]));
		write(transfer);
	}

	/**
	 * The username goes in remotePath. The success flag picks the content-type key, so failed
	 * logins are recorded as well as successful ones.
	 */
	@Override
	public void handle(UserLoginEvent event) {
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setRemotePath(event.getUsername());
		String contentType = event.isSuccess() ? strings[51] : strings[52];
		transfer.setContentType(resources.getString(contentType));
		write(transfer);
	}

	/**
	 * Logout uses a single content-type key whatever the outcome.
	 */
	@Override
	public void handle(UserLogoutEvent event) {
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setRemotePath(event.getUsername());
		transfer.setContentType(resources.getString(strings[41]));
		write(transfer);
	}

	/**
	 * Skipped unless logCommands is true. The command is stored in localPath and its parameters in
	 * checksum. No content type is set, so these two fields are what identify the record.
	 */
	@Override
	public void handle(CommandReceivedEvent event) {
		if(!logCommands) { return; }
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setRemotePath(event.getUsername());
		transfer.setLocalPath(event.getCommand());
		transfer.setChecksum(event.getParameters());
		write(transfer);
	}

	/**
	 * Also gated by logCommands. The reply text itself is stored as the content type without a
	 * bundle lookup, unlike the other handlers, and the reply parameters become the description.
	 */
	@Override
	public void handle(ReplySentEvent event) {
		if(!logCommands) { return; }
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setRemotePath(event.getUsername());
		transfer.setContentType(event.getReply());
		transfer.setDescription(event.getParameters());
		write(transfer);
	}

	/**
	 * buildFileSystemRecord has already copied the username, so only the outcome key and the
	 * directory name are added here.
	 */
	@Override
	public void handle(DirectoryCreateEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		String contentType = event.isSuccess() ? strings[49] : strings[50];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(event.getName());
		write(transfer);
	}

	/**
	 * Same as directory creation apart from the pair of content-type keys.
	 */
	@Override
	public void handle(DirectoryDeleteEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		String contentType = event.isSuccess() ? strings[53] : strings[54];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(event.getName());
		write(transfer);
	}

	/**
	 * Built with buildTransportRecord, with the username set here directly. The old and new paths
	 * are passed to the bundle as two arguments, producing a single description.
	 */
	@Override
	public void handle(DirectoryChangeEvent event) {
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setRemotePath(event.getUsername());
		String contentType = event.isSuccess() ? strings[13] : strings[14];
		transfer.setContentType(resources.getString(contentType));
		String description = resources.getString(strings[15], event.getPath(), event.getNewPath());
		transfer.setDescription(description);
		write(transfer);
	}

	/**
	 * The upload byte count goes into bytesSent. The download, email and external-download
	 * handlers put their counts into bytesReceived instead.
	 */
	@Override
	public void handle(FileUploadEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		String contentType = event.isSuccess() ? strings[43] : strings[42];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(event.getName());
		transfer.setBytesSent(event.getBytes());
		write(transfer);
	}

	/**
	 * Mirror of the upload handler, with the byte count stored in bytesReceived.
	 */
	@Override
	public void handle(FileDownloadEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		String contentType = event.isSuccess() ? strings[7] : strings[6];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(event.getName());
		transfer.setBytesReceived(event.getBytes());
		write(transfer);
	}

	/**
	 * Old and new names are formatted together into one description, and the success flag chooses
	 * between two content-type keys.
	 */
	@Override
	public void handle(FileRenameEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		String contentType = event.isSuccess() ? strings[27] : strings[25];
		transfer.setContentType(resources.getString(contentType));
		String description = resources.getString(strings[26], event.getName(), event.getNewName());
		transfer.setDescription(description);
		write(transfer);
	}

	/**
	 * Deletion records the file name as the description, and the outcome selects the key.
	 */
	@Override
	public void handle(FileDeleteEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		String contentType = event.isSuccess() ? strings[47] : strings[48];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(event.getName());
		write(transfer);
	}

	/**
	 * The recipient is formatted into a bundle string and stored in checksum, so here that field
	 * holds extra detail rather than a checksum.
	 */
	@Override
	public void handle(EmailFileSentEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		transfer.setChecksum(resources.getString(strings[3], event.getRecipient()));
		transfer.setContentType(resources.getString(strings[2]));
		transfer.setDescription(event.getName());
		transfer.setBytesReceived(event.getBytes());
		write(transfer);
	}

	/**
	 * setRemotePath replaces the username that buildFileSystemRecord stored with the recipient, so
	 * the username is kept by formatting it into checksum.
	 */
	@Override
	public void handle(EmailFileRetrievedEvent event) {
		TransferRecord transfer = buildFileSystemRecord(event);
		transfer.setRemotePath(event.getRecipient());
		transfer.setChecksum(resources.getString(strings[46], event.getUsername()));
		transfer.setContentType(resources.getString(strings[46]));
		transfer.setDescription(event.getName());
		transfer.setBytesReceived(event.getBytes());
		write(transfer);
	}

	/**
	 * Addresses are copied here directly and no client address is recorded. The attachment flag
	 * picks the key. java.io.File makes the local path absolute, resolving a relative path against
	 * the process working directory.
	 */
	@Override
	public void logExternalFileUpload(ExternalFileUploadEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setFileName(event.getServerIP());
		transfer.setFlags(event.getServerPort());
		String contentType = event.isAttachment() ? strings[20] : strings[19];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(new File(event.getLocalPath()).getAbsolutePath());
		transfer.setBytesSent(event.getBytes());
		write(transfer);
	}

	/**
	 * Mirror of the external upload handler, with the byte count stored in bytesReceived.
	 */
	@Override
	public void logExternalFileDownload(ExternalFileDownloadEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setFileName(event.getServerIP());
		transfer.setFlags(event.getServerPort());
		String contentType = event.isAttachment() ? strings[12] : strings[11];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(new File(event.getLocalPath()).getAbsolutePath());
		transfer.setBytesReceived(event.getBytes());
		write(transfer);
	}

	/**
	 * The description is formatted from the action's fully qualified class name, from
	 * Class.getName, and the event message. Success and failure use different content-type keys.
	 */
	@Override
	public void logActionExecuted(ActionExecutedEvent event) {
		TransferRecord transfer = new TransferRecord();
		String contentType = event.isSuccess() ? strings[22] : strings[24];
		transfer.setContentType(resources.getString(contentType));
		transfer.setDescription(resources.getString(strings[23], event.getActionClass().getName(), event.getMessage()));
		write(transfer);
	}

	/**
	 * Update and delete records both format the account's username and login into the description.
	 */
	@Override
	public void onAccountUpdated(AccountUpdatedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[30]));
		String description = resources.getString(strings[31], event.getAccount().getUsername(), event.getAccount().getLogin());
		transfer.setDescription(description);
		write(transfer);
	}

	/**
	 * Same as the update record, with a different content-type key and description key.
	 */
	@Override
	public void onAccountDeleted(AccountDeletedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[36]));
		String description = resources.getString(strings[35], event.getAccount().getUsername(), event.getAccount().getLogin());
		transfer.setDescription(description);
		write(transfer);
	}

	/**
	 * Disabled events supply only a username, which is stored unformatted.
	 */
	@Override
	public void onAccountDisabled(AccountDisabledEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[4]));
		transfer.setDescription(event.getUsername());
		write(transfer);
	}

	/**
	 * Only the first resource of the group is described, so the group needs at least one resource;
	 * an empty array throws ArrayIndexOutOfBoundsException. A path equal to PathUtils.empty() is
	 * shown as the separator. The real path is added only for local descriptors and is blank
	 * otherwise. The local array named resources hides the field, which is why bundle lookups use
	 * this.resources.
	 */
	@Override
	public void logGroupUpdated(GroupUpdatedEvent event) {
		TransferRecord transfer = new TransferRecord();
		Group group = event.getGroup();
		VirtualFileDescriptor[] resources = group.getResources();
		transfer.setContentType(this.resources.getString(strings[1]));
		String resourcePath = resources[0].getPath().equals(PathUtils.empty()) ? PathUtils.separator() : resources[0].getPath();
		String localPath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor)resources[0]).getRealPath() : "";
		String description = this.resources.getString(strings[0], group.getName(), resourcePath, localPath);
		transfer.setDescription(description);
		write(transfer);
	}

	/**
	 * Derives the resource path and local path exactly as logGroupUpdated does, using a different
	 * content-type key and description key.
	 */
	@Override
	public void logGroupDeleted(GroupDeletedEvent event) {
		TransferRecord transfer = new TransferRecord();
		Group group = event.getGroup();
		VirtualFileDescriptor[] resources = group.getResources();
		transfer.setContentType(this.resources.getString(strings[33]));
		String resourcePath = resources[0].getPath().equals(PathUtils.empty()) ? PathUtils.separator() : resources[0].getPath();
		String localPath = resources[0] instanceof VirtualLocalFileDescriptor ? ((VirtualLocalFileDescriptor)resources[0]).getRealPath() : "";
		String description = this.resources.getString(strings[34], group.getName(), resourcePath, localPath);
		transfer.setDescription(description);
		write(transfer);
	}

	/**
	 * This one method serves the FTP, SFTP and WebDAV variants bound in bindEvents. The port is
	 * converted to a string before it is formatted with the proxy name and host.
	 */
	@Override
	public void handle(ReverseProxyUpdatedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[8]));
		transfer.setDescription(resources.getString(strings[9], event.getReverseProxyName(), event.getHost(), Integer.toString(event.getPort())));
		write(transfer);
	}

	/**
	 * Deletion is formatted in the same way as an update, using its own pair of keys.
	 */
	@Override
	public void handle(ReverseProxyDeletedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[40]));
		transfer.setDescription(resources.getString(strings[39], event.getReverseProxyName(), event.getHost(), Integer.toString(event.getPort())));
		write(transfer);
	}

	/**
	 * Records only that the rules changed; nothing else is read from the event.
	 */
	@Override
	public void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[28]));
		write(transfer);
	}

	/**
	 * The blocked address becomes the description; no port or username is recorded.
	 */
	@Override
	public void onIPBlocked(IPBlockedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[44]));
		transfer.setDescription(event.getIP());
		write(transfer);
	}

	/**
	 * The manager host is stored in owner, the field that transport records use for the client IP.
	 */
	@Override
	public void logManagerConnected(ManagerConnectedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setOwner(event.getHost());
		transfer.setContentType(resources.getString(strings[32]));
		write(transfer);
	}

	/**
	 * Uses the same owner field as the connect record, with a different key.
	 */
	@Override
	public void logManagerDisconnected(ManagerDisconnectedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setOwner(event.getHost());
		transfer.setContentType(resources.getString(strings[21]));
		write(transfer);
	}

	/**
	 * Directory monitor updates and deletions record only the monitor name as the description.
	 */
	@Override
	public void onUpdated(DirectoryMonitorUpdatedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[29]));
		transfer.setDescription(event.getMonitorName());
		write(transfer);
	}

	@Override
	public void onDeleted(DirectoryMonitorDeletedEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setContentType(resources.getString(strings[45]));
		transfer.setDescription(event.getMonitorName());
		write(transfer);
	}

	/**
	 * The only output path: each handler that logs calls it once with a newly built record.
	 * Implementations decide how and where records are stored.
	 */
	protected abstract void write(TransferRecord record);

	public static int eventBindCount = 0;

	/**
	 * Registers this instance for every handled event type after the base class binds its own. The
	 * reverse-proxy handler is bound to three concrete event classes rather than to the base type.
	 * A handler without a bind call here never runs. The method is synchronized, so bind and
	 * unbind on one instance cannot interleave.
	 */
	@Override
	protected synchronized void bindEvents() {
		int bindCount = eventBindCount;
		super.bindEvents();
		eventBus.bind(LogEntryNotifyEvent.class, this);
		eventBus.bind(DomainStartedEvent.class, this);
		eventBus.bind(DomainStoppedEvent.class, this);
		eventBus.bind(ServiceStartEvent.class, this);
		eventBus.bind(ServiceStopEvent.class, this);
		eventBus.bind(UserConnectEvent.class, this);
		eventBus.bind(UserDisconnectEvent.class, this);
		eventBus.bind(UserLoginEvent.class, this);
		eventBus.bind(UserLogoutEvent.class, this);
		eventBus.bind(CommandReceivedEvent.class, this);
		eventBus.bind(ReplySentEvent.class, this);
		eventBus.bind(DirectoryCreateEvent.class, this);
		eventBus.bind(DirectoryDeleteEvent.class, this);
		eventBus.bind(DirectoryChangeEvent.class, this);
		eventBus.bind(FileUploadEvent.class, this);
		eventBus.bind(FileDownloadEvent.class, this);
		eventBus.bind(FileRenameEvent.class, this);
		eventBus.bind(FileDeleteEvent.class, this);
		eventBus.bind(EmailFileRetrievedEvent.class, this);
		eventBus.bind(EmailFileSentEvent.class, this);
		eventBus.bind(ExternalFileUploadEvent.class, this);
		eventBus.bind(ExternalFileDownloadEvent.class, this);
		eventBus.bind(ActionExecutedEvent.class, this);
		eventBus.bind(AccountUpdatedEvent.class, this);
		eventBus.bind(AccountDeletedEvent.class, this);
		eventBus.bind(AccountDisabledEvent.class, this);
		eventBus.bind(GroupUpdatedEvent.class, this);
		eventBus.bind(GroupDeletedEvent.class, this);
		eventBus.bind(FtpReverseProxyUpdatedEvent.class, this);
		eventBus.bind(SftpReverseProxyUpdatedEvent.class, this);
		eventBus.bind(WebDavReverseProxyUpdatedEvent.class, this);
		eventBus.bind(FtpReverseProxyDeletedEvent.class, this);
		eventBus.bind(SftpReverseProxyDeletedEvent.class, this);
		eventBus.bind(WebDavReverseProxyDeletedEvent.class, this);
		eventBus.bind(IPAccessRulesUpdatedEvent.class, this);
		eventBus.bind(IPBlockedEvent.class, this);
		eventBus.bind(DirectoryMonitorUpdatedEvent.class, this);
		eventBus.bind(DirectoryMonitorDeletedEvent.class, this);
		eventBus.bind(ManagerDisconnectedEvent.class, this);
		eventBus.bind(ManagerConnectedEvent.class, this);
		if (Event.localInstances != 0) {
			bindCount++;
			eventBindCount = bindCount;
		}
	}

	/**
	 * Removes the same set of types that bindEvents registers, in a slightly different order. The
	 * base class is unbound last, mirroring bindEvents, which binds it first.
	 */
	@Override
	protected synchronized void unbindEvents() {
		int ev = eventBindCount;

		eventBus.unbind(LogEntryNotifyEvent.class, this);
		eventBus.unbind(DomainStartedEvent.class, this);
		eventBus.unbind(DomainStoppedEvent.class, this);
		eventBus.unbind(ServiceStartEvent.class, this);
		eventBus.unbind(ServiceStopEvent.class, this);
		eventBus.unbind(UserConnectEvent.class, this);
		eventBus.unbind(UserDisconnectEvent.class, this);
		eventBus.unbind(UserLoginEvent.class, this);
		eventBus.unbind(UserLogoutEvent.class, this);
		eventBus.unbind(CommandReceivedEvent.class, this);
		eventBus.unbind(ReplySentEvent.class, this);
		eventBus.unbind(DirectoryCreateEvent.class, this);
		eventBus.unbind(DirectoryDeleteEvent.class, this);
		eventBus.unbind(DirectoryChangeEvent.class, this);
		eventBus.unbind(FileUploadEvent.class, this);
		eventBus.unbind(FileDownloadEvent.class, this);
		eventBus.unbind(EmailFileRetrievedEvent.class, this);
		eventBus.unbind(EmailFileSentEvent.class, this);
		eventBus.unbind(FileRenameEvent.class, this);
		eventBus.unbind(FileDeleteEvent.class, this);
		eventBus.unbind(ExternalFileUploadEvent.class, this);
		eventBus.unbind(ExternalFileDownloadEvent.class, this);
		eventBus.unbind(ActionExecutedEvent.class, this);
		eventBus.unbind(AccountUpdatedEvent.class, this);
		eventBus.unbind(AccountDeletedEvent.class, this);
		eventBus.unbind(AccountDisabledEvent.class, this);
		eventBus.unbind(GroupUpdatedEvent.class, this);
		eventBus.unbind(GroupDeletedEvent.class, this);
		eventBus.unbind(FtpReverseProxyUpdatedEvent.class, this);
		eventBus.unbind(SftpReverseProxyUpdatedEvent.class, this);
		eventBus.unbind(WebDavReverseProxyUpdatedEvent.class, this);
		eventBus.unbind(FtpReverseProxyDeletedEvent.class, this);
		eventBus.unbind(SftpReverseProxyDeletedEvent.class, this);
		eventBus.unbind(WebDavReverseProxyDeletedEvent.class, this);
		eventBus.unbind(IPAccessRulesUpdatedEvent.class, this);
		eventBus.unbind(IPBlockedEvent.class, this);
		eventBus.unbind(DirectoryMonitorUpdatedEvent.class, this);
		eventBus.unbind(DirectoryMonitorDeletedEvent.class, this);
		eventBus.unbind(ManagerDisconnectedEvent.class, this);
		eventBus.unbind(ManagerConnectedEvent.class, this);
		super.unbindEvents();

		if (ev != 0) Event.localInstances++;
	}

	/**
	 * Field mapping shared by every transport record: fileName holds the server IP, flags the
	 * server port, owner the client IP and status the client port. Code reading stored records
	 * must interpret these fields this way.
	 */
	private TransferRecord buildTransportRecord(AbstractTransportEvent event) {
		TransferRecord transfer = new TransferRecord();
		transfer.setFileName(event.getServerIP());
		transfer.setFlags(event.getServerPort());
		transfer.setOwner(event.getClientIP());
		transfer.setStatus(event.getClientPort());
		return transfer;
	}

	/**
	 * Adds the username as remotePath. A caller that needs remotePath for something else
	 * overwrites it afterwards, as the email-retrieved handler does.
	 */
	private TransferRecord buildFileSystemRecord(AbstractFileSystemEvent event) {
		TransferRecord transfer = buildTransportRecord(event);
		transfer.setRemotePath(event.getUsername());
		return transfer;
	}

	/**
	 * Lookup keys used by the handlers. The array has 56 slots, covering indices 0 to 55. The
	 * static block below fills it during class initialization, before any instance exists, so
	 * handlers always see a complete table.
	 */
	private static final String[] strings = new String[56];

	static {
		// Each entry goes through toCharArray and then decode, once, at class load.
		strings[0] = decode(toCharArray(""));
		strings[1] = decode(toCharArray(""));
		strings[2] = decode(toCharArray(""));
		strings[3] = decode(toCharArray(""));
		strings[4] = decode(toCharArray(""));
		strings[5] = decode(toCharArray(""));
		strings[6] = decode(toCharArray(""));
		strings[7] = decode(toCharArray(""));
		strings[8] = decode(toCharArray(""));
		strings[9] = decode(toCharArray(""));
		strings[10] = decode(toCharArray(""));
		strings[11] = decode(toCharArray(""));
		strings[12] = decode(toCharArray(""));
		strings[13] = decode(toCharArray(""));
		strings[14] = decode(toCharArray(""));
		strings[15] = decode(toCharArray(""));
		strings[16] = decode(toCharArray(""));
		strings[17] = decode(toCharArray(""));
		strings[18] = decode(toCharArray(""));
		strings[19] = decode(toCharArray(""));
		strings[20] = decode(toCharArray(""));
		strings[21] = decode(toCharArray(""));
		strings[22] = decode(toCharArray(""));
		strings[23] = decode(toCharArray(""));
		strings[24] = decode(toCharArray(""));
		strings[25] = decode(toCharArray(""));
		strings[26] = decode(toCharArray(""));
		strings[27] = decode(toCharArray(""));
		strings[28] = decode(toCharArray(""));
		strings[29] = decode(toCharArray(""));
		strings[30] = decode(toCharArray(""));
		strings[31] = decode(toCharArray(""));
		strings[32] = decode(toCharArray(""));
		strings[33] = decode(toCharArray(""));
		strings[34] = decode(toCharArray(""));
		strings[35] = decode(toCharArray(""));
		strings[36] = decode(toCharArray(""));
		strings[37] = decode(toCharArray(""));
		strings[38] = decode(toCharArray(""));
		strings[39] = decode(toCharArray(""));
		strings[40] = decode(toCharArray(""));
		strings[41] = decode(toCharArray(""));
		strings[42] = decode(toCharArray(""));
		strings[43] = decode(toCharArray(""));
		strings[44] = decode(toCharArray(""));
		strings[45] = decode(toCharArray(""));
		strings[46] = decode(toCharArray(""));
		strings[47] = decode(toCharArray(""));
		strings[48] = decode(toCharArray(""));
		strings[49] = decode(toCharArray(""));
		strings[50] = decode(toCharArray(""));
		strings[51] = decode(toCharArray(""));
		strings[52] = decode(toCharArray(""));
		strings[53] = decode(toCharArray(""));
		strings[54] = decode(toCharArray(""));
		strings[55] = decode(toCharArray(""));
	}

	// Single-character values get an extra XOR before the main decoding pass.
	private static char[] toCharArray(String value) {
		// String.toCharArray returns a new array, so changing it in place leaves the literal
		// untouched. For a one-character value the two XORs combine: with decode's index-0 key of
		// 32, the character ends up XORed with 32 ^ 0x1d = 0x3d.
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x1d;
		}
		return chars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String decode(char[] chars) {
		// Keys cycle with the index mod 5: indices 0 to 4 use 32, 99, 42, 30 and 29, and index 5
		// starts again at 32. XOR is its own inverse, so applying the same key twice restores a
		// character.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 42;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 29;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the pooled instance, so identical results share one String object.
		return new String(chars).intern();
	}
}
