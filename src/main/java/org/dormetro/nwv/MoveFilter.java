/*
 * Limits pointer moves by time and distance between began and ended. The last accepted point and
 * time serve as the reference for the next test. A move passes only when at least 16 ms and at
 * least one unit of distance separate it from that reference. Refused moves leave the reference
 * unchanged, so small steps add up until one passes.
 */
package org.dormetro.nwv;

/**
 * Thins pointer moves during a gesture: a move is accepted only while a
 * gesture is active, at least {@link #MIN_GAP_MS} after the last accepted one
 * and at least {@link #MIN_STEP} away from it.
 */
public final class MoveFilter {

    /** Minimum time between accepted moves. */
    public static final long MIN_GAP_MS = 16L;
    /** Minimum distance between accepted moves. */
    public static final double MIN_STEP = 1.0;

    private boolean active;
    private double lastX;
    private double lastY;
    private long lastAtMs;

    /** A gesture began: its start is the first reference point. */
    public void began(double x, double y, long nowMs) {
        active = true;
        lastX = x;
        lastY = y;
        lastAtMs = nowMs;
    }

    /** The gesture ended. */
    public void ended() {
        active = false;
    }

    /**
     * Whether this move is accepted. Non-finite coordinates are refused; an
     * accepted move becomes the new reference point.
     */
    public boolean accepts(double x, double y, long nowMs) {
        if (!active || !Double.isFinite(x) || !Double.isFinite(y)) {
            return false;
        }
        // With the reference at time 100, a move at 110 is refused, while one at 116 that is 1.0
        // away passes.
        if (nowMs - lastAtMs < MIN_GAP_MS) {
            return false;
        }
        double dx = x - lastX;
        double dy = y - lastY;
        if (Math.sqrt(dx * dx + dy * dy) < MIN_STEP) {
            return false;
        }
        lastX = x;
        lastY = y;
        lastAtMs = nowMs;
        return true;
    }
}
