package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FramePointerTest {

    /** A 200x100 stream on a 400x200 view: scale 2 upright, 1 when turned to 100x200 in 400x200. */
    private static String at(int rotation, float x, float y) {
        FramePointer.Hit hit = FramePointer.map(400, 200, 200, 100, rotation, x, y);
        return hit.inside ? Math.round(hit.x) + "," + Math.round(hit.y) : "miss";
    }

    @Test
    public void mapUndoesEachRotation() {
        assertEquals("10,20", at(0, 20, 40));
        assertEquals("10,20", at(360, 20, 40));
        // Turned, the 100x200 picture sits at x 150 to 250.
        assertEquals("20,90", at(90, 160, 20));
        assertEquals("190,80", at(180, 20, 40));
        assertEquals("180,10", at(270, 160, 20));
        assertEquals("180,10", at(-90, 160, 20));
    }

    @Test
    public void tapsOnABarOrPastTheEdgeMiss() {
        assertEquals("miss", at(90, 100, 20));
        assertEquals("miss", at(90, 250, 20));
        assertFalse(FramePointer.map(0, 200, 200, 100, 0, 1, 1).inside);
        assertTrue(FramePointer.map(400, 200, 200, 100, 0, 0, 0).inside);
    }
}
