/*
 * Tests the SFTP file side from both ends. A VfsFileChannel reads and writes files of a local-disk
 * mount rooted in a per-test temporary directory. Handlers bound on the shared session veto writes
 * and opens. Request and reply codecs are checked by writing a packet with one side's class and
 * reading it back with the other side's class. account() and fileSystemOf() must run after JUnit
 * has injected tmp, so they are called inside each test rather than in field initializers.
 */
package com.elrorio.inet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.file.AccessMask;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.FileEventHandler;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.inet.vfs.LocalFileDescriptorProvider;
import com.elrorio.inet.vfs.MountRouter;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.UnaryFunction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file side of the SFTP server and client: the open request as the client writes it and the
 * server reads it, and the server's file channel that uploads and downloads over the virtual file
 * system, with its permission checks.
 */
class SftpFileSideTest {

    /**
     * JUnit injects a fresh directory for each test. The mount's disk root is its "home"
     * subdirectory, and the tests read that subdirectory back with Files to check what the channel
     * actually wrote.
     */
    @TempDir
    Path tmp;

    /**
     * JUnit Jupiter makes a new instance per test method by default, so handlers bound on this
     * session in one test do not reach another test.
     */
    private final Session session = new ConnectionContext(new CommonEventContext(), new NoConnection(), false);

    /**
     * Builds an account with one resource, mounted at "/" with default AccessPermissions and
     * backed by tmp/home on disk.
     */
    private Account account() {
        VirtualFileDescriptor home = new VirtualLocalFileDescriptor("/", new AccessPermissions(), tmp.resolve("home").toString(), true);
        return new Account("Alice", "alice", new byte[] {1, 2, 3}, new VirtualFileDescriptor[] {home}, null);
    }

    /**
     * Wraps the account's first resource in a VirtualFile through a LocalFileDescriptorProvider.
     * Its path function returns its argument unchanged. A MountRouter over that single mount then
     * resolves every path, so "/report.txt" lands in tmp/home/report.txt.
     */
    private FileSystem fileSystemOf(Account account) throws Exception {
        LocalFileDescriptorProvider factory = new LocalFileDescriptorProvider(new UnaryFunction<String, String>() {
            public String evaluate(String path) {
                return path;
            }
        });
        return new MountRouter(new VirtualFile[] {factory.create(account.getResources()[0])});
    }

    @Test
    void anUploadThenADownloadGoThroughTheFileChannel() throws Exception {
        Account alice = account();
        VirtualFile file = fileSystemOf(alice).getFile("/report.txt");

        VfsFileChannel upload = VfsFileChannel.create(session, alice, file, false);
        upload.write(0, "first ".getBytes(StandardCharsets.UTF_8));
        // "first " is six bytes, so offset 6 starts exactly where the first write ended and no gap
        // is left.
        upload.write(6, "second".getBytes(StandardCharsets.UTF_8));
        upload.unbind();
        // The disk content is checked only after unbind, which ends the upload channel's use of
        // the file.
        assertEquals("first second", Files.readString(tmp.resolve("home/report.txt")));

        VfsFileChannel download = VfsFileChannel.create(session, alice, file);
        // At most 100 bytes are asked for from offset 6, and only the six bytes left in the file
        // come back.
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), download.read(6, 100));
        // Offset 12 equals the length of "first second", so the read past the last byte returns
        // null rather than an empty array.
        assertNull(download.read(12, 100), "the end of the file");
        download.unbind();

        // a write that starts past the data written so far leaves a gap: refused
        VfsFileChannel append = VfsFileChannel.create(session, alice, file, true);
        // With the append flag, offset 0 of this channel lands after the existing 12 bytes, which
        // yields "first second!".
        append.write(0, "!".getBytes(StandardCharsets.UTF_8));
        // Only one byte has been written through this channel, so a write at offset 5 would leave
        // bytes 1 to 4 unwritten and throws IOException.
        assertThrows(java.io.IOException.class, () -> append.write(5, new byte[1]));
        append.unbind();
        // The refused write added nothing to the file.
        assertEquals("first second!", Files.readString(tmp.resolve("home/report.txt")));
    }

    @Test
    void aReadBeforeTheStreamsPositionGetsTheBytesAtItsOffset() throws Exception {
        Account alice = account();
        Files.createDirectories(tmp.resolve("home"));
        // The file is written straight to disk, so the channel reads data it did not write itself.
        Files.writeString(tmp.resolve("home/again.txt"), "abcdef");
        VfsFileChannel download = VfsFileChannel.create(session, alice, fileSystemOf(alice).getFile("/again.txt"));
        // The first read consumes all six bytes and moves the stream's position to the end.
        assertArrayEquals("abcdef".getBytes(StandardCharsets.UTF_8), download.read(0, 100));
        // Offset 2 lies before that position, yet the read returns the bytes from offset 2 onward
        // ("cdef").
        assertArrayEquals("cdef".getBytes(StandardCharsets.UTF_8), download.read(2, 100));
        download.unbind();
    }

    @Test
    void aDeniedWriteStopsTheUpload() throws Exception {
        Account alice = account();
        VirtualFile file = fileSystemOf(alice).getFile("/denied.txt");
        // Every FileWriteRequest raised on this session is marked denied with a
        // PermissionException.
        session.bind(FileWriteRequest.class, new DeleteHandler() {
            public void handle6(FileWriteRequest request) {
                request.setDenied(new PermissionException());
            }
        });

        VfsFileChannel upload = VfsFileChannel.create(session, alice, file, false);
        // The write throws the same PermissionException that the handler set.
        assertThrows(PermissionException.class, () -> upload.write(0, new byte[] {1}));
        upload.unbind();
        // The denied first write leaves no file on disk at all, not even an empty one.
        assertFalse(Files.exists(tmp.resolve("home/denied.txt")));
    }

    @Test
    void anOpenForReadingAndWritingAsksForTheWriteAccessToo() throws Exception {
        Account alice = account();
        VirtualFile file = fileSystemOf(alice).getFile("/both.txt");
        // Every OffsetEvent raised on this session is denied.
        session.bind(OffsetEvent.class, new FileEventHandler() {
            public void onFileEvent(OffsetEvent event) {
                event.setDenied(new PermissionException());
            }
        });
        // getAccount is overridden so that the handler serves alice without any login on the
        // session.
        FileRequestHandler handler = new FileRequestHandler() {
            protected Account getAccount(Session s) {
                return alice;
            }
        };
        // The open carries both READ and WRITE flags and an all-zero attribute payload.
        OpenRequest open = new OpenRequest(session, 1, "/both.txt".getBytes(StandardCharsets.UTF_8),
                OpenRequest.READ | OpenRequest.WRITE, new CommandPayload(0, 0, 0, 0, 0, 0, 0));
        // applyRequest raises an event that the denying handler refuses, so the open fails with
        // PermissionException.
        assertThrows(PermissionException.class, () -> handler.applyRequest(open, file));
    }

    @Test
    void anEntryWithTheExecFlagIsExecutableWithoutTheWriteFlag() {
        // The entry carries FLAG_READ and FLAG_EXEC but no write flag.
        FileEntryCommand entry = new FileEntryCommand(session, 1, new byte[0],
                FileEntryCommand.FLAG_READ | FileEntryCommand.FLAG_EXEC, new CommandPayload(0, 0, 0, 0, 0, 0, 0));
        assertTrue(entry.isExecutable());
    }

    @Test
    void theServerReadsTheOpenFlagsTheClientAskedFor() throws Exception {
        // The client side asks for write data plus truncate in the AccessMask and open-or-create
        // in the OpenOptions.
        AccessMask mask = new AccessMask();
        mask.setWriteData(true);
        mask.setTruncate(true);
        OpenOptions options = new OpenOptions();
        options.setOpenOrCreate(true);
        SerializableBase open = new SerializableBase("/in/data.bin", mask, options, new SessionInfo());
        open.setRequestId(7);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        open.writeTo(packet);

        InputStream in = new ByteArrayInputStream(packet.toByteArray());
        assertEquals(3, in.read(), "the packet type of an open request");
        // StatusMessageSerializer reads the packet body after the type byte that was consumed just
        // above.
        OpenRequest request = (OpenRequest) new StatusMessageSerializer().read(session, in);
        assertEquals(7, request.getRequestId());
        assertEquals("/in/data.bin", request.getPath());
        // Write data maps to isWrite, truncate maps to isTruncate, and open-or-create maps to
        // isCreate.
        assertTrue(request.isWrite() && request.isCreate() && request.isTruncate());
        // No flag that the client did not set is reported, including read, exclusive and the
        // access mode.
        assertFalse(request.isRead() || request.isExclusive() || request.getAccessMode());

        ByteArrayOutputStream again = new ByteArrayOutputStream();
        new StatusMessageSerializer().write(request, again);
        // Writing the parsed request again gives the client's packet minus its leading type byte,
        // so the two encodings agree field for field.
        assertArrayEquals(java.util.Arrays.copyOfRange(packet.toByteArray(), 1, packet.size()), again.toByteArray());
    }

    @Test
    void clientRequestsAndServerRepliesAgreeOnTheWire() throws Exception {
        byte[] handle = {0, 0, 0, 0, 0, 0, 0, 9};

        // read: the client's request as the server's codec reads it
        ReadMessage read = new ReadMessage(handle, 1L << 33, 4096);
        // The request id is set separately from the constructor and must survive the trip.
        read.setRequestId(11);
        DataBlockCommand block = (DataBlockCommand) new DataBlockCodec().read(session, body(read));
        assertEquals(11, block.getId());
        assertArrayEquals(handle, block.getData());
        // 1L << 33 lies above the int range, so this passes only if the offset travels as a 64-bit
        // value.
        assertEquals(1L << 33, block.getOffset());
        assertEquals(4096, block.getLength());

        // the server's replies as the client reads them: handle, data, names
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server encodes a handle reply with DataPacketCodec, and the client decodes it with
        // HandleResponse.readFrom.
        new DataPacketCodec().write(new BinaryChannelPacket(session, 12, handle), out);
        HandleResponse handleReply = (HandleResponse) HandleResponse.readFrom(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(12, handleReply.getRequestId());
        assertArrayEquals(handle, handleReply.getHandle());

        out.reset();
        // The server encodes a data reply with LongBytesCodec, and the client decodes it with
        // DataPacket.readFrom.
        new LongBytesCodec().write(new LongBytesCommand(session, 13, new byte[] {5, 6, 7}), out);
        DataPacket data = (DataPacket) DataPacket.readFrom(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(13, data.getRequestId());
        assertArrayEquals(new byte[] {5, 6, 7}, data.getData());

        out.reset();
        byte[] name = "a.txt".getBytes(StandardCharsets.US_ASCII);
        CommandPayload attributes = new CommandPayload(CommandPayload.SIZE | CommandPayload.ACMODTIME, 42, 0, 0, 0, 1000, 2000);
        // The server encodes a one-entry name list with SegmentedMessageCodec, and the client
        // decodes it with NameListPacket.readFrom.
        new SegmentedMessageCodec().write(new ArrayEvent(session, 14, new FileRecord[] {new FileRecord(name, name, attributes)}), out);
        NameListPacket names = (NameListPacket) NameListPacket.readFrom(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(14, names.getRequestId());
        assertEquals(1, names.getNames().length);
        assertArrayEquals(name, names.getNames()[0].getKey());
        // The attributes are compared by re-encoding both the decoded copy and the original, not
        // by comparing their fields.
        ByteArrayOutputStream attrs = new ByteArrayOutputStream();
        names.getNames()[0].getAttributes().write(attrs);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        CommandPayloadCodec.write(attributes, expected);
        assertArrayEquals(expected.toByteArray(), attrs.toByteArray(), "the file's attributes");
    }

    /** The packet of a client request less its type, as the server's codecs read it. */
    private static InputStream body(com.elrorio.inet.connection.Message request) throws Exception {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        request.writeTo(packet);
        InputStream in = new ByteArrayInputStream(packet.toByteArray());
        // The first byte must be the request's own type, and it is consumed here so the codecs see
        // only the body.
        assertEquals(request.getType(), in.read());
        return in;
    }

    @Test
    void theRegistriesServeEveryRequestOfTheirVersionAndAnswerTheVersion() {
        // The version-1 registry must cover requests 3 to 17, and the version-3 registry must
        // cover 3 to 20 plus 102 and 103.
        assertServed(HandlerRegistryFactory.createRegistry(), 1, new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17});
        assertServed(ProtocolRegistryFactory.createRegistry(), 3, new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 102, 103});
    }

    private static void assertServed(RequestHandler2 registry, int version, int[] requests) {
        // A fresh session per call keeps the codecs and handlers installed by one registry from
        // answering for the other.
        Session session = new ConnectionContext(new CommonEventContext(), new NoConnection(), false);
        java.util.List<com.elrorio.inet.protocol.Command> sent = new java.util.ArrayList<>();
        // stands for the packet writer: the registry's own writer keeps its packet registry under a
        // hidden (empty) option name that the handle sequences share, so it cannot write
        session.bind(RequestEvent.class, new MessageHandler2() {
            public void handle(RequestEvent event) {
                sent.add(event.getCommand());
                event.setHandled();
            }
        });

        // Visiting the registry with a ConnectionCodeEvent for the version installs codecs as
        // session options keyed by request id, installs their handlers, and sends the version
        // reply.
        registry.visit(new ConnectionCodeEvent(registry, session, version));

        for (int id : requests) {
            // The option is looked up by an Integer key, the same kind of key the registry stored
            // it under.
            MessageCodec2 codec = (MessageCodec2) session.getOption(Integer.valueOf(id));
            assertTrue(codec != null, "version " + version + ": a codec reads request " + id);
            // A handler must be bound for the first message class that the request's codec
            // produces.
            assertFalse(session.getHandlers(codec.getMessageClasses()[0]).isEmpty(), "version " + version + ": a handler serves request " + id);
        }
        // The version reply must be the only command sent.
        assertEquals(1, sent.size());
        assertEquals(version, ((ParameterizedCommand) sent.get(0)).getCode(), "the version reply");
    }

    /** The session's network connection, not used by the file side. */
    private static class NoConnection implements Connection {
        /**
         * Any read sees end of stream at once.
         */
        public InputStream getInputStream() {
            return new ByteArrayInputStream(new byte[0]);
        }

        /**
         * Each call returns a new buffer, so whatever is written is dropped.
         */
        public OutputStream getOutputStream() {
            return new ByteArrayOutputStream();
        }

        public void setTimeout(int timeout) {
        }

        public String getLocalAddress() {
            return "127.0.0.1";
        }

        public int getLocalPort() {
            return 22;
        }

        public String getRemoteAddress() {
            return "127.0.0.1";
        }

        public int getRemotePort() {
            return 50000;
        }

        public boolean isClosed() {
            return false;
        }

        public void close() {
        }
    }
}
