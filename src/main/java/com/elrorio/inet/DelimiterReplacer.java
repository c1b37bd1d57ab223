/*
 * Copies characters from a reader to a writer and replaces each occurrence of a delimiter string
 * with a replacement string. It reports progress to a TransferListener once the count of
 * characters read since the last report reaches a threshold. replaceDelimited drives the loop,
 * matchDelimiter reads ahead into the shared buffer, and readChar counts each character it reads.
 */
package com.elrorio.inet;

import com.elrorio.inet.protocol.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

class DelimiterReplacer {
  final AsciiTransferStrategy owner;
  private final Reader reader;
  private final Writer writer;
  private final TransferListener listener;
  private final String delimiter;
  private final String replacement;
  private final int threshold;
  private final StringBuffer buffer;
  private long bytesTransferred;
  private int pendingBytes;

  public DelimiterReplacer(
      AsciiTransferStrategy owner,
      Reader reader,
      Writer writer,
      TransferListener listener,
      String delimiter,
      String replacement,
      int threshold)
  {
    this.owner = owner;
    this.reader = reader;
    this.writer = writer;
    this.listener = listener;
    this.delimiter = delimiter;
    this.replacement = replacement;
    this.threshold = threshold;
    buffer = new StringBuffer(this.delimiter.length());
  }

  public void replaceDelimited() throws IOException {
    int ch;
    while ((ch = readChar()) != -1) {
      if (matchDelimiter(ch)) {
        writer.write(replacement);
      } else if (buffer.length() > 0) {
        writer.write(buffer.toString());
      } else {
        writer.write(ch);
      }
      buffer.setLength(0);
      reportProgress();
    }
    writer.flush();
  }

  private void reportProgress() {
    // pendingBytes counts characters read, not encoded bytes. With a threshold of 0, a report goes
    // out after every loop pass.
    if (pendingBytes >= threshold) {
      listener.dataTransferred(owner, pendingBytes, bytesTransferred);
      pendingBytes = 0;
    }
  }

  // Reads ahead while the input matches the delimiter; consumed characters stay in the buffer.
  private boolean matchDelimiter(int ch) throws IOException {
    if (!matchesCharAt(ch, 0)) {
      return false;
    }

    buffer.append((char) ch);
    int index = 1;
    do {
      if (index == delimiter.length()) {
        return true;
      }
      if ((ch = readChar()) == -1) {
        return false;
      }
      buffer.append((char) ch);
    } while (matchesCharAt(ch, index++));

    return false;
  }

  private int readChar() throws IOException {
    int ch = reader.read();
    if (ch != -1) {
      bytesTransferred++;
      pendingBytes++;
    }
    return ch;
  }

  private boolean matchesCharAt(int ch, int index) {
    return ch == (delimiter.charAt(index) & 0xFFFF);
  }
}
