package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileReadRequest;
import com.elrorio.inet.vfs.FileWriteRequest;
import com.elrorio.inet.vfs.IndexEvent;
import com.elrorio.inet.vfs.PositionEvent2;
import com.elrorio.inet.vfs.QuotaChangeEvent;
import com.elrorio.inet.vfs.SizeLimitEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Arrays;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel that represents a connection to a VirtualFile.
 */
public class VfsFileChannel extends BoundEventHandler {

    private static final int MAX_CHUNK_SIZE = 1024 * 1024;

    private final Account account;

    private final VirtualFile file;

    private final long initialOffset;

    private InputStream input;

    private OutputStream output;

    private long inputPosition;

    private long outputPosition;

    private Buffer buffer;

    private long bytesRead;

    private long bytesWritten;

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    public static VfsFileChannel create(final Session session, final Account account, final VirtualFile file)
        throws IOException {

        return new VfsFileChannel(session, account, file, false);
    }

    public static VfsFileChannel create(final Session session, final Account account, final VirtualFile file,
                                        final boolean append)
        throws IOException {

        return new VfsFileChannel(session, account, file, append);
    }

    private VfsFileChannel(final Session session, final Account account, final VirtualFile file, final boolean append) {
        super(session);

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(file);
        this.file = file;

        this.initialOffset = append ? this.file.getLength() : 0L;
        this.buffer = new Buffer(4096);
    }

    /**
     * Returns a reference to the underlying file.
     *
     * @return the underlying file.
     */
    public VirtualFile getFile() {
        return file;
    }

    public byte[] read(final long position, int length)
        throws IOException, PermissionException {

        // check event listeners - if permission is not granted
        // dispatch() throws PermissionException
        this.checkReadPermission();

        // invoke I/O operations
        if (input == null) {
            input = file.getInputStream(position);
            inputPosition = position;
        }
        if (inputPosition < position) {
            long n = input.skip(position - inputPosition);
            inputPosition += n;
        }
        if (inputPosition > position) {
            IOTools.close(input);
            input = file.getInputStream(position);
            inputPosition = position;
        }

        // do a chunk read
        if (length > MAX_CHUNK_SIZE) {
            length = MAX_CHUNK_SIZE;
        }

        if (buffer.getLength() < length) {
            buffer.setLength(length);
        }

        final int n = input.read(buffer.getBuffer(), 0, length);
        if (n == -1) {
            return null;
        }
        inputPosition += n;
        bytesRead += n;

        final byte[] data = Arrays.copy(buffer.getBuffer(), new byte[n]);

        // notify event listeners
        new QuotaChangeEvent(eventBus, account, file, data.length, true).dispatch();

        return data;
    }

    public void write(long position, final byte[] data)
        throws IOException, PermissionException {

        // check event listeners - if permission is not granted
        // dispatch() throws PermissionException
        this.checkWritePermission();
        
        position += initialOffset;

        // write the data, sequentially
        if (output == null) {
            output = file.getOutputStream(position);
            outputPosition = position;
        }
        if (outputPosition < position) {
            throw new IOException(strings[1] + position + strings[0] + outputPosition);
        }
        final int offset = (int) (outputPosition - position);
        final int length = data.length - offset;
        if (length <= 0) {
            return;
        }
        output.write(data, offset, length);
        outputPosition += length;
        bytesWritten += length;

        // notify event listeners
        new SizeLimitEvent(eventBus, account, file, length, true).dispatch();
    }

    @Override
    public void unbind() {
        IOTools.close(input);
        IOTools.close(output);

        super.unbind();

        if (input != null) {
            new IndexEvent(eventBus, account, file, bytesRead, true).dispatch();
        }

        if (output != null) {
            new PositionEvent2(eventBus, account, file, bytesWritten, true).dispatch();
        }
    }

    /**
     * Checks eventBus to determine whether the current user has enough permission to perform read operation.
     *
     * @throws PermissionException    if access is denied by event listener.
     */
    private void checkReadPermission()
        throws PermissionException {

        // check event listeners - if permission is not granted
        // dispatch() throws PermissionException
        new FileReadRequest(eventBus, account, file, bytesRead).dispatch();
    }

    /**
     * Checks eventBus to determine whether the current user has enough permission to perform write operation.
     *
     * @throws PermissionException    if access is denied by event listener.
     */
    private void checkWritePermission()
        throws PermissionException {

        // check event listeners - if permission is not granted
        // dispatch() throws PermissionException
        new FileWriteRequest(eventBus, account, file, bytesWritten).dispatch();
    }

    private static char [] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        try {
            chars[1] = chars[1];
        } catch (ArrayIndexOutOfBoundsException e) {
            if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x65);
        }
        return chars;
    }

    private static String xorDecode(final char [] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x32;
                    break;
                case 1:
                    key = 0x3F;
                    break;
                case 2:
                    key = 0x4A;
                    break;
                case 3:
                    key = 0x17;
                    break;
                default:
                    key = 0x65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
