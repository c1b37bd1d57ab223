package com.elrorio.inet;

/**
 * The times of a file in the file copy protocol: its last modification and
 * last access, in milliseconds. {@link TimestampCodec} writes and reads it.
 */
public final class TimeRange implements FileJob {

    private final long startTime;
    private final long endTime;

    /**
     * Creates the times.
     * @param startTime the modification time
     * @param endTime the access time
     */
    public TimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Returns the modification time.
     * @return the time in milliseconds
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns the access time.
     * @return the time in milliseconds
     */
    public long getEndTime() {
        return endTime;
    }
}
