/*
 * Answers, without side effects, the questions an automatic reconnect asks: whether a newly
 * discovered computer matches the remembered LastHost, whether a denial was a deliberate stop, how
 * long to wait after the n-th failure, and when the five-minute armed window ends. accepts
 * combines the armed flag, the stop flag and sameHost into one gate. backoffOver and expired only
 * compare clock readings the caller passes in. The caller therefore keeps all timing state and
 * should pass readings from the same clock to both.
 */
package org.dormetro.nwv;

/**
 * Pure rules for reconnecting automatically to the computer of the last session.
 *
 * Nothing here reconnects by itself. It only answers whether one just-
 * discovered computer is the last host, whether a denied attempt was a
 * deliberate stop, how long to wait between retries, and when the armed
 * period has run out.
 */
public final class AutoResume {

    /** The host of the last session. */
    public static final class LastHost {
        public final String id;
        public final String name;
        public final String address;
        public LastHost(String id, String name, String address) {
            // Each field is trimmed and never null, so isEmpty and sameHost can call isEmpty and
            // equals without null checks.
            this.id = clean(id);
            this.name = clean(name);
            this.address = clean(address);
        }
        public boolean isEmpty() {
            return id.isEmpty() && name.isEmpty() && address.isEmpty();
        }
    }

    /** Reason of a deny reply that marks a deliberate stop. */
    public static final String STOPPED = "stopped";
    /** How long auto-resume stays armed. */
    public static final long ARMED_LIMIT_MS = 5L * 60L * 1000L;
    /** Retry spacing after consecutive failures. */
    public static final long[] BACKOFF_MS = {3_000L, 10_000L, 30_000L};

    private AutoResume() {
    }

    /** True only for a denial the user made on purpose at the panel. */
    public static boolean isStopped(String kind, String reason) {
        return "deny".equals(kind) && STOPPED.equals(reason);
    }

    /**
     * Whether the discovered service is the remembered host: compared by id,
     * else by address, else by name ignoring case. Nothing remembered, or
     * nothing to compare, never matches.
     */
    public static boolean sameHost(LastHost remembered, String id, String name, String address) {
        if (remembered == null || remembered.isEmpty()) return false;
        String cid = clean(id);
        String cname = clean(name);
        String caddr = clean(address);
        // Only the first field that both sides have decides the result. A differing id returns
        // false even when the addresses agree: remembered id "a" against discovered id "b" with
        // the same address gives false.
        if (!remembered.id.isEmpty() && !cid.isEmpty()) {
            return remembered.id.equals(cid);
        }
        if (!remembered.address.isEmpty() && !caddr.isEmpty()) {
            return remembered.address.equals(caddr);
        }
        if (!remembered.name.isEmpty() && !cname.isEmpty()) {
            return remembered.name.equalsIgnoreCase(cname);
        }
        return false;
    }

    /** Wait before the {@code attempt}-th automatic retry (1-based); 0 = none. */
    public static long backoffMs(int attempt) {
        if (attempt <= 0) return 0L;
        // Attempts beyond the table reuse its last entry. Attempt 1 waits 3000 ms; attempt 5 gives
        // min(5, 3) - 1 = index 2, so 30000 ms.
        return BACKOFF_MS[Math.min(attempt, BACKOFF_MS.length) - 1];
    }

    /** Whether enough time has passed since a failed attempt to try again. */
    public static boolean backoffOver(long now, long lastFailureMs, int attempt) {
        // A failure time of zero means no failure is recorded, so a retry is allowed at once.
        if (attempt <= 0 || lastFailureMs == 0L) return true;
        return now - lastFailureMs >= backoffMs(attempt);
    }

    /** Whether a connection may start for this discovery. */
    public static boolean accepts(boolean deniedArmed, boolean deliberateStop,
                                  boolean hasLast, LastHost last,
                                  String id, String name, String address) {
        return deniedArmed && !deliberateStop && hasLast && sameHost(last, id, name, address);
    }

    /** Whether the armed period has run out. */
    public static boolean expired(long now, long armedAtMs) {
        // An armedAtMs of zero or less means not armed, so it never expires. Armed at 1000 and now
        // 301000 gives exactly 300000 ms, which counts as expired.
        return armedAtMs > 0L && now - armedAtMs >= ARMED_LIMIT_MS;
    }

    static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
