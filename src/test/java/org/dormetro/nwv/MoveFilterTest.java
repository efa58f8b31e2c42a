/*
 * Checks that MoveFilter passes a move only between began and ended, with enough elapsed time and
 * distance, and never with a NaN coordinate.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveFilterTest {

    @Test
    public void moveFilterNeedsTimeAndDistance() {
        MoveFilter filter = new MoveFilter();
        assertFalse(filter.accepts(5, 5, 200));
        filter.began(0, 0, 100);
        assertFalse(filter.accepts(5, 5, 110));
        assertFalse(filter.accepts(0.5, 0.5, 120));
        assertFalse(filter.accepts(Double.NaN, 5, 120));
        // A move of 1 unit, 16 ms after began, passes; the next move, 15 ms later, does not.
        assertTrue(filter.accepts(1, 0, 116));
        assertFalse(filter.accepts(2, 0, 131));
        filter.ended();
        assertFalse(filter.accepts(50, 50, 500));
    }
}
