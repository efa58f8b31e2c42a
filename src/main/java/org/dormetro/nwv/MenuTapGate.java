/*
 * Filters the touch actions that reach menu items so that only a down followed by an up on an
 * item, both made after the menu appeared, fires its handler. menuShown must be called for each
 * new menu, and openingGestureEnded when the opening finger lifts; until then every item touch is
 * swallowed. The action constants equal Android's MotionEvent values for down, up and cancel.
 * Other actions, such as moves, leave the press state unchanged.
 */
package org.dormetro.nwv;

/**
 * Decides whether a touch reaching a menu item counts as a tap: only a press
 * that went down on the item after the menu appeared and was lifted there.
 * Fingers still down from the gesture that opened the menu are ignored.
 */
public final class MenuTapGate {

    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_CANCEL = 3;

    /** Whether a finger from the gesture that opened the menu is still down. */
    private boolean openingFingersDown;

    /** Whether the current press went down on an item. */
    private boolean freshPress;

    public MenuTapGate() {
    }

    /**
     * A fresh menu; forgets any earlier press.
     *
     * @param openingFingersDown whether the opening gesture was still held when
     *     the menu appeared.
     */
    public void menuShown(boolean openingFingersDown) {
        this.openingFingersDown = openingFingersDown;
        freshPress = false;
    }

    /** The gesture that opened the menu has ended. */
    public void openingGestureEnded() {
        openingFingersDown = false;
    }

    /** Whether a finger from the opening gesture is still down. */
    public boolean openingFingersDown() {
        return openingFingersDown;
    }

    /**
     * Offer a touch that was delivered to an item.
     *
     * @return whether the item should run its handler.
     */
    public boolean onItemTouch(int action) {
        // A finger from the opening gesture is still down: ignore the stream.
        if (openingFingersDown) {
            // Clearing the press here means a down seen while the opening finger was held can
            // never complete a tap after it lifts.
            freshPress = false;
            return false;
        }

        if (action == ACTION_DOWN) {
            freshPress = true;
            return false;
        }

        if (action == ACTION_UP) {
            boolean intended = freshPress;
            // The press is consumed, so a second up without a new down does not fire again.
            freshPress = false;
            return intended;
        }

        if (action == ACTION_CANCEL) {
            // A cancel drops the press, so a later up returns false.
            freshPress = false;
        }

        return false;
    }
}
