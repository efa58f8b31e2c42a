package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTapGateTest {

    @Test
    public void onlyAFreshPressLiftedOnTheItemTaps() {
        MenuTapGate gate = new MenuTapGate();
        gate.menuShown(true);
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_DOWN));
        gate.openingGestureEnded();
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_UP));
        gate.onItemTouch(MenuTapGate.ACTION_DOWN);
        assertTrue(gate.onItemTouch(MenuTapGate.ACTION_UP));
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_UP));
        gate.onItemTouch(MenuTapGate.ACTION_DOWN);
        gate.onItemTouch(MenuTapGate.ACTION_CANCEL);
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_UP));
        gate.onItemTouch(MenuTapGate.ACTION_DOWN);
        gate.menuShown(false);
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_UP));
    }

    @Test
    public void menuActionsByExactLabel() {
        assertEquals(MenuAction.Action.STOP_PICTURE, MenuAction.of("Stop"));
        assertEquals(MenuAction.Action.OPEN_HELP, MenuAction.of("Help"));
        assertEquals(MenuAction.Action.NONE, MenuAction.of("stop"));
        assertEquals(MenuAction.Action.NONE, MenuAction.of(null));
        assertTrue(MenuAction.disarmsAutoResume(false));
        assertFalse(MenuAction.disarmsAutoResume(true));
    }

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
