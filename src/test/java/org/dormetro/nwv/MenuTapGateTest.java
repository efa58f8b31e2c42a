/*
 * Checks that MenuTapGate reports a tap only for an UP that follows a DOWN made after the opening
 * gesture ended, while the menu is shown.
 */
package org.dormetro.nwv;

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
        // A CANCEL between DOWN and UP, or hiding the menu, voids the press.
        gate.onItemTouch(MenuTapGate.ACTION_CANCEL);
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_UP));
        gate.onItemTouch(MenuTapGate.ACTION_DOWN);
        gate.menuShown(false);
        assertFalse(gate.onItemTouch(MenuTapGate.ACTION_UP));
    }
}
