/*
 * Checks show with values in ms: a gap of 2000 shows the overlay and 1999 does not, and a false
 * flag or a zero second value stops it; two cases with a fourth argument follow.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReconnectGateTest {

    @Test
    public void reconnectOverlayAfterAQuietPeriodOnce() {
        assertTrue(ReconnectGate.show(12_000, 10_000, true));
        assertFalse(ReconnectGate.show(11_999, 10_000, true));
        assertFalse(ReconnectGate.show(12_000, 10_000, false));
        assertFalse(ReconnectGate.show(12_000, 0, true));
        assertTrue(ReconnectGate.show(12_000, 0, true, 9_000));
        assertFalse(ReconnectGate.show(12_000, 11_000, true, 1_000));
    }
}
