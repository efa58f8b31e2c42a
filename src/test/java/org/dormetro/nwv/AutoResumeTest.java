/*
 * Checks AutoResume's pure helpers with plain values: whether a host matches the last one, the
 * reconnect backoff, the armed time window, and the gate that combines them with flags.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutoResumeTest {

    @Test
    public void sameHostComparesIdThenAddressThenName() {
        // The arguments are read as id, name and the third value; the asserts below fix the order:
        // a differing id refuses at once, a trimmed equal id accepts whatever follows, with no id
        // a differing third value refuses, and only then names are compared ignoring case.
        AutoResume.LastHost last = new AutoResume.LastHost("a", "Lab", "host-1");
        assertFalse(AutoResume.sameHost(last, "b", "Lab", "host-1"));
        assertTrue(AutoResume.sameHost(last, " a ", "Other", "host-2"));
        assertFalse(AutoResume.sameHost(last, "", "Lab", "host-2"));
        assertTrue(AutoResume.sameHost(last, "", "LAB", ""));
        // A last host with a null id, an empty name and a blank third value matches nothing.
        assertFalse(AutoResume.sameHost(new AutoResume.LastHost(null, "", " "), "a", "Lab", "host-1"));
    }

    @Test
    public void backoffGrowsAndStaysAtItsLast() {
        // Per these asserts, attempt 0 waits nothing, attempt 1 waits 3 s and attempt 5 is already
        // at 30 s.
        assertEquals(0L, AutoResume.backoffMs(0));
        assertEquals(3_000L, AutoResume.backoffMs(1));
        assertEquals(30_000L, AutoResume.backoffMs(5));
        assertTrue(AutoResume.backoffOver(5_000L, 0L, 2));
        // From a start of 1000 ms with 2 attempts, the answer turns true between 10999 and 11000,
        // so that wait is 10000 ms and reaching it counts as over.
        assertFalse(AutoResume.backoffOver(10_999L, 1_000L, 2));
        assertTrue(AutoResume.backoffOver(11_000L, 1_000L, 2));
    }

    @Test
    public void armedWindowAndGate() {
        // The window is 300000 ms and reaching it counts as expired; a start of 0 never expires,
        // even at Long.MAX_VALUE.
        assertTrue(AutoResume.expired(301_000L, 1_000L));
        assertFalse(AutoResume.expired(300_999L, 1_000L));
        assertFalse(AutoResume.expired(Long.MAX_VALUE, 0L));
        AutoResume.LastHost last = new AutoResume.LastHost("a", "Lab", "");
        assertTrue(AutoResume.accepts(true, false, true, last, "a", "", ""));
        // isStopped("deny", "stopped") must be true here, since only that flag differs from the
        // accepted call above.
        assertFalse(AutoResume.accepts(true, AutoResume.isStopped("deny", "stopped"), true, last, "a", "", ""));
        assertFalse(AutoResume.accepts(false, false, true, last, "a", "", ""));
    }
}
