/*
 * Measures phases named prepare, bind, measure, layout, draw, frame and session with ElapsedTimer
 * fields, and also keeps a growing list of segment timers and several counters. Callers drive it
 * with start, switch and stop calls. switchToBind ends prepare and starts bind, and
 * switchToMeasure ends bind and starts measure, so these three phases run back to back.
 * getElapsedTime adds the prepare, bind and measure durations to the sum of all segments; the
 * other timers are left out of that total.
 */
package unnamed;

import com.brivono.fs.trframework.ElapsedTimer;

import java.util.ArrayList;

public class TimingTracker {
    public final ElapsedTimer totalTimer = new ElapsedTimer();
    public final ElapsedTimer prepareTimer = new ElapsedTimer();
    public final ElapsedTimer bindTimer = new ElapsedTimer();
    public final ElapsedTimer measureTimer = new ElapsedTimer();
    public final ElapsedTimer layoutTimer = new ElapsedTimer();
    public final ElapsedTimer frameTimer = new ElapsedTimer();
    public final ElapsedTimer drawTimer = new ElapsedTimer();
    public final ElapsedTimer sessionTimer = new ElapsedTimer();

    public final ArrayList<ElapsedTimer> segments = new ArrayList<>();

    public int depth = 0;

    public int bindCount = 0;
    public int layoutCount = 0;
    public int measureCount = 0;
    public int drawCount = 0;
    public int frameCount = 0;
    public int segmentCount = 0;
    public int sessionCount = 0;
    // Packet counters of the session's frame transfer.
    public int txStatusEvents, packetsSent, packetsResent, rejectedPackets, missingRequests;

    /**
     * Reports one less than the number of enterNesting calls, floored at 0: a depth of 1 gives 0
     * and a depth of 3 gives 2.
     */
    public int getDepth() {
        return Math.max(0, depth - 1);
    }

    public void stopLayout() {
        layoutTimer.markEndNow();
    }

    /**
     * Does nothing when no segment has been started.
     */
    public void stopLastSegment() { // marks end of last segment
        if (segments.size() > 0)
            segments.get(segments.size() - 1).markEndNow();
    }

    public void stopMeasure() {
        measureTimer.markEndNow();
    }

    public void stopDraw() {
        drawTimer.markEndNow();
    }

    /**
     * Ending a frame also ends the session timer.
     */
    public void stopFrame() {
        frameTimer.markEndNow();
        stopSession();

    }

    /**
     * Ends the total timer and the last segment at the current time, and calls markEnd(false) on
     * the other phase timers.
     */
    public void resetAll() {
        totalTimer.markEndNow();
        prepareTimer.markEnd(false);
        bindTimer.markEnd(false);
        measureTimer.markEnd(false);
        layoutTimer.markEnd(false);
        frameTimer.markEnd(false);
        drawTimer.markEnd(false);
        // If the session's startTime is still 0, it takes the total timer's start, so the session
        // is measured from the same point.
        if (sessionTimer.startTime == 0)
            sessionTimer.startTime = totalTimer.startTime;
        sessionTimer.markEnd(false);
        stopLastSegment();
    }

    public final void stopSession() {
        sessionTimer.markEndNow();
    }

    public void startLayout() {
        layoutTimer.markStartNow();
    }

    /**
     * Each call appends a new running timer. Nothing in this class removes segments, so
     * getSegmentsElapsed sums every one started.
     */
    public void startSegment() {
        ElapsedTimer segment = new ElapsedTimer();
        segment.markStartNow();

        segments.add(segment);
    }

    /**
     * Each call adds one to layoutCount.
     */
    public void switchToMeasure() {
        bindTimer.markEndNow();
        layoutCount += 1;
        measureTimer.markStartNow();
    }

    public void noOp() {

    }

    /**
     * markStart receives true only on the first entry, when depth becomes 1.
     */
    public void enterNesting() {
        ++depth;
        prepareTimer.markStart(depth == 1);
    }

    public void startDraw() {
        drawTimer.markStartNow();
    }

    public void startFrame() {
        frameTimer.markStartNow();
    }

    /**
     * Each call adds one to bindCount.
     */
    public void switchToBind() {
        prepareTimer.markEndNow();

        bindCount += 1;
        bindTimer.markStartNow();
    }

    public void startTotal() {
        totalTimer.markStartNow();
    }

    public void startSession() {
        sessionTimer.markStartNow();
    }

    /**
     * Example: prepare 5 ms, bind 10 ms and measure 20 ms, plus segments of 3 ms and 7 ms, give 35
     * + 10 = 45 ms.
     */
    public long getElapsedTime() {
        return getCoreElapsed() + getSegmentsElapsed();
    }

    public long getSegmentsElapsed() {
        long elapsed = 0;
        for (ElapsedTimer timer : segments) {
            elapsed += timer.getDurationMillis();
        }
        return elapsed;
    }

    public long getCoreElapsed() {
        return prepareTimer.getDurationMillis() + bindTimer.getDurationMillis() + measureTimer.getDurationMillis();
    }
}
