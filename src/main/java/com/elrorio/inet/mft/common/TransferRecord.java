/*
 * Mutable holder describing one file transfer: its session, start time, file and paths, owner,
 * status and flag words, checksum, content type, description and byte counts. The no-argument
 * constructor stamps the current time, sets status and flags to zero and marks both byte counts
 * unknown. The copy constructor duplicates every field of another record. No validation is done
 * beyond rejecting a null start date.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;

import java.util.Date;

public final class TransferRecord {

  /**
   * Zero value used as the initial status and flags.
   */
  public static final int NONE = 0;
  /**
   * Sentinel for a byte count not yet reported; both counters hold it until a setter replaces it.
   */
  public static final long UNKNOWN_SIZE = -1L;

  private long sessionId;
  private Date startDate;
  private String fileName;
  private int flags;
  private String owner;
  private int status;
  private String remotePath;
  private String localPath;
  private String checksum;
  private String contentType;
  private String description;
  private long bytesSent;
  private long bytesReceived;
  public static boolean verbose;

  public TransferRecord() {
    // The start time is the moment the record is constructed.
    startDate = new Date();
    status = NONE;
    flags = NONE;
    bytesSent = UNKNOWN_SIZE;
    bytesReceived = UNKNOWN_SIZE;
  }

  /**
   * Copies field by field. startDate is the same Date object as in other, so changing that Date
   * through one record shows in the other. A null other throws NullPointerException.
   */
  public TransferRecord(TransferRecord other) {
    sessionId = other.sessionId;
    startDate = other.startDate;
    fileName = other.fileName;
    flags = other.flags;
    owner = other.owner;
    status = other.status;
    remotePath = other.remotePath;
    localPath = other.localPath;
    checksum = other.checksum;
    contentType = other.contentType;
    description = other.description;
    bytesSent = other.bytesSent;
    bytesReceived = other.bytesReceived;
  }

  public long getSessionId() {
    return sessionId;
  }

  public void setSessionId(long sessionId) {
    this.sessionId = sessionId;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    Assert.notNull(startDate);
    this.startDate = startDate;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public String getChecksum() {
    return checksum;
  }

  /**
   * The argument is stored as given, and its format is not checked.
   */
  public void setChecksum(String md5) {
    checksum = md5;
  }

  public String getRemotePath() {
    return remotePath;
  }

  public void setRemotePath(String path) {
    remotePath = path;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public long getBytesSent() {
    return bytesSent;
  }

  public void setBytesSent(long bytesSent) {
    this.bytesSent = bytesSent;
  }

  public long getBytesReceived() {
    return bytesReceived;
  }

  public void setBytesReceived(long bytesReceived) {
    this.bytesReceived = bytesReceived;
  }

}
