/*
 * Serves open-file requests on a session. handle binds this object as the session's OpenRequest
 * listener and registers three message codecs, and processRequest then answers each request. A
 * request is resolved to a VirtualFile, and applyRequest checks permissions, may truncate or
 * create the file, and opens a VfsFileChannel. The bytes from a SequenceAssignEvent for that
 * channel are returned in a reply packet, while failures and directory paths get an IndexedEvent
 * status instead.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ActiveEvent;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.OpenEvent;
import com.elrorio.inet.vfs.PositionEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.OutputStream;

public class FileRequestHandler extends AbstractSessionHandler2 implements OpenRequestListener {

  //Frags
  private static final MessageCodec2[] codecs = new MessageCodec2[] {
    new StatusMessageSerializer(),
    new DataPacketCodec(),
    new StatusCodeCodec()
  };

  public FileRequestHandler() {
  }

  public void handle(DispatchEvent e) {
    Session s = e.getSource();
    s.bind(OpenRequest.class, this);
    registerSerializers(s, codecs);
  }

  public void processRequest(OpenRequest m) {
    Session s = m.getSession();

    try {
      VirtualFile vf = getRoot(s).getFile(m.getPath());

      // Directories are refused with a null cause, which sendError maps to status 0x04 because
      // null is not a HandleException.
      if (!vf.isDirectory()) {
        VfsFileChannel channel = applyRequest(m, vf);
        byte[] data = new SequenceAssignEvent(s, channel).dispatch().getResponse();
        sendReply(s, m.getRequestId(), data);
      } else {
        sendError(s, m.getRequestId(), (Throwable) null);
      }
    } catch (Throwable t) {
      sendError(s, m.getRequestId(), t);
    } finally {
      m.setHandled();
    }
  }

  protected VfsFileChannel applyRequest(OpenRequest m, VirtualFile vf) throws IOException, HandleException, PermissionException {

    Session s = m.getSession();
    Account an = getAccount(s);

    boolean exists = vf.exists();

    // The checks run in a fixed order: an exclusive open of an existing file fails first, then
    // truncation and creation are done, and only after that is the access mode checked. A request
    // with neither read nor write can therefore truncate or create the file before the final else
    // rejects it.
    if (exists && m.isExclusive()) {
      throw new IOException();
    }

    if (exists && m.isTruncate()) {
      checkWriteAccess(s, an, vf);
      truncateFile(vf);
    }

    if (!exists && m.isCreate()) {
      checkWriteAccess(s, an, vf);
      createFile(vf);
    }

    VfsFileChannel channel = null;

    // A read-write open checks read access and then write access, opens the channel, and fires
    // both ActiveEvent and OpenEvent; a write-only open fires only OpenEvent.
    if (m.isRead()) {
      checkReadAccess(s, an, vf);
      if (m.isWrite()) {
        checkWriteAccess(s, an, vf);
      }
      channel = VfsFileChannel.create(s, an, vf, m.getAccessMode());
      new ActiveEvent(s, an, vf).dispatch();
      if (m.isWrite()) {
        new OpenEvent(s, an, vf).dispatch();
      }
    } else if (m.isWrite()) {
      checkWriteAccess(s, an, vf);
      channel = VfsFileChannel.create(s, an, vf, m.getAccessMode());
      new OpenEvent(s, an, vf).dispatch();
    } else {
      throw new IOException();
    }

    return channel;
  }

  /**
   * Opens an output stream at offset 0 and closes it at once, so any change to the file comes from
   * VirtualFile.getOutputStream; createFile below does exactly the same.
   */
  protected void truncateFile(VirtualFile vf) throws IOException {
    OutputStream out = null;

    try {
      out = vf.getOutputStream(0L);
    } finally {
      IOTools.close(out);
    }
  }

  protected void createFile(VirtualFile vf) throws IOException {
    OutputStream out = null;

    try {
      out = vf.getOutputStream(0L);
    } finally {
      IOTools.close(out);
    }
  }

  /**
   * Access is checked only by dispatching the event; the method declares PermissionException as
   * its way to refuse.
   */
  protected void checkReadAccess(Session s, Account an, VirtualFile vf) throws PermissionException {
    new PositionEvent(s, an, vf).dispatch();
  }

  protected void checkWriteAccess(Session s, Account an, VirtualFile vf) throws PermissionException {
    new OffsetEvent(s, an, vf).dispatch();
  }

  protected void sendReply(Session s, long id, byte[] data) {
    new BinaryChannelPacket(s, id, data).send();
  }

  /**
   * A HandleException yields status 0x03; every other cause, including null, yields 0x04.
   */
  protected void sendError(Session s, long id, Throwable t) {
    if (t instanceof HandleException) {
      new IndexedEvent(s, id, 0x03).send();
    } else {
      new IndexedEvent(s, id, 0x04).send();
    }
  }

}
