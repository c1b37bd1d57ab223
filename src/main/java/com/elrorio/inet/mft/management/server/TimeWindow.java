/*
 * Picks between two limits based on whether a time window is active. A window is active when the
 * given time is set and either lies before now or now lies before the given end time. While
 * active, the second limit applies; otherwise the first. For example, with limits 100 and 500 and
 * a past time, the limit is 500, so usage 600 counts as exceeded. With a null time, the limit is
 * 100.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Date;

class TimeWindow {

    private final long start;
    private final long end;

    public TimeWindow(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getEffectiveLimit(Date windowTime, long windowEndTime) {
        return isActive(windowTime, windowEndTime) ? end : start;
    }

    public boolean isExceeded(long usage, Date windowTime, long windowEndTime) {
        // Exceeded only when usage is strictly greater than the limit, so usage equal to the limit
        // still passes.
        return isActive(windowTime, windowEndTime) ? end < usage : start < usage;
    }

    private boolean isActive(Date windowTime, long windowEndTime) {

        // A null time means no window, so the first limit always applies.
        if (windowTime == null) {
            return false;
        }
        long time = windowTime.getTime();
        long currentTimeMillis = System.currentTimeMillis();
        // Once the time lies in the past, the window counts as active no matter what the end time
        // is.
        return time < currentTimeMillis || currentTimeMillis < windowEndTime;
    }
}
