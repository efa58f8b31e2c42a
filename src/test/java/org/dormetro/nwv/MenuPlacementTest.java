/*
 * Checks the menu geometry: placement on a tap, item rectangles and the safe area bounded by the
 * insets.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuPlacementTest {

    @Test
    public void placeCentresOnTheTapAndClampsToTheUsableArea() {
        // Centred on the tap: 500 - 300/2 = 350 and 400 - 200/2 = 300.
        MenuPlacement.Point inside = MenuPlacement.place(1000, 800, 0, 0, 0, 0, 300, 200, 500, 400);
        assertEquals("350,300", inside.x + "," + inside.y);
        // The insets read left 20, top 30, right 40, bottom 50: x is clamped to 1000 - 40 - 300 =
        // 660, and y to the top inset 30.
        MenuPlacement.Point edge = MenuPlacement.place(1000, 800, 20, 30, 40, 50, 300, 200, 990, 5);
        assertEquals("660,30", edge.x + "," + edge.y);
        MenuPlacement.Point wide = MenuPlacement.place(1000, 800, -5, 10, 0, 0, 1200, 900, 500, 400);
        assertEquals("0,10", wide.x + "," + wide.y);
    }

    @Test
    public void itemsAndTheSafeArea() {
        // Item 1 spans 48 to 100, so y = 20 + 48 = 68 and the height is 100 - 48 = 52.
        MenuPlacement.Rect item = MenuPlacement.item(new MenuPlacement.Point(10, 20), 300,
            new int[] {0, 48}, new int[] {48, 100}, 1);
        assertEquals("10,68,300,52", item.x + "," + item.y + "," + item.w + "," + item.h);
        assertTrue(MenuPlacement.insideSafeArea(new MenuPlacement.Rect(20, 30, 940, 720),
            1000, 800, 20, 30, 40, 50));
        assertFalse(MenuPlacement.insideSafeArea(new MenuPlacement.Rect(20, 30, 941, 720),
            1000, 800, 20, 30, 40, 50));
    }
}
