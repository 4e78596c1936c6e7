package velroren.cryptograms.utils;

import android.os.SystemClock;

/**
 * The puzzle timer. startTime is the clock reading when the current run began, 0 while paused;
 * elapsed holds the milliseconds of the runs before it. Paused time does not count.
 */
public class Stopwatch {
    private long startTime;
    private long elapsed;

    /**
     * Starts or resumes the timer; does nothing while it runs.
     */
    public void start() {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (startTime != 0) {
            elapsed += SystemClock.elapsedRealtime() - startTime;
            startTime = 0;
        }
    }

    /**
     * Pauses the timer and returns the milliseconds counted so far.
     */
    public long stop() {
        pause();
        return elapsed;
    }

    /**
     * Clears the counted time; a running timer keeps running from zero.
     */
    public void reset() {
        elapsed = 0;
        if (startTime != 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }
}
