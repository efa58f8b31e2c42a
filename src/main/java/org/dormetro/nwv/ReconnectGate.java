package org.dormetro.nwv;

/**
 * Decides when the reconnecting overlay may show: only once a stream has
 * been up, and only after a quiet period with no content.
 */
public final class ReconnectGate {
    /** The quiet period before the overlay may show. */
    public static final long QUIET_MS = 2000;

    private ReconnectGate() { }

    /**
     * @param nowMs the current millisecond reading.
     * @param lastContentMs the last time content arrived, or zero when none has.
     * @param streamWasUp whether the stream has been up; nothing shows otherwise.
     * @param connectingSinceMs start time used when lastContentMs is not set.
     */
    public static boolean show(long nowMs, long lastContentMs, boolean streamWasUp,
                               long connectingSinceMs) {
        if (!streamWasUp) return false;
        // The last content time wins. The connecting start is used only while no content has
        // arrived.
        long lastActivity = lastContentMs > 0 ? lastContentMs : connectingSinceMs;
        // With neither time known, the overlay never shows.
        if (lastActivity <= 0) return false;
        // Example: content last at 10000 and now 12000 gives exactly 2000, which shows.
        return nowMs - lastActivity >= QUIET_MS;
    }

    public static boolean show(long nowMs, long lastContentMs, boolean streamWasUp) {
        // Without a connecting start, the overlay can show only after some content has arrived.
        return show(nowMs, lastContentMs, streamWasUp, 0);
    }
}
