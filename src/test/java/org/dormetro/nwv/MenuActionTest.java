/*
 * Checks that menu labels map to actions only on an exact, case-sensitive match, with lower-case
 * and null labels giving NONE, and that disarmsAutoResume returns the opposite of its flag.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuActionTest {

    @Test
    public void menuActionsByExactLabel() {
        assertEquals(MenuAction.Action.STOP_PICTURE, MenuAction.of("Stop"));
        assertEquals(MenuAction.Action.OPEN_HELP, MenuAction.of("Help"));
        assertEquals(MenuAction.Action.NONE, MenuAction.of("stop"));
        assertEquals(MenuAction.Action.NONE, MenuAction.of(null));
        assertTrue(MenuAction.disarmsAutoResume(false));
        assertFalse(MenuAction.disarmsAutoResume(true));
    }
}
