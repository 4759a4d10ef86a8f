package com.telnorix.iploc;

import java.io.Serializable;

/**
 * One stopwatch lap: start and end on the stopwatch's running clock and the lap's length, all in
 * ms. Equality is identity, so two laps of equal times are both kept.
 */
public class LapInfo implements Serializable {
    static final long serialVersionUID = -6518209354830391147L;

    protected final long start;
    protected final long end;
    protected final long duration;

    /**
     * duration is stored as given and is not checked against end minus start.
     */
    public LapInfo(long start, long end, long duration) {
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return duration;
    }
}
