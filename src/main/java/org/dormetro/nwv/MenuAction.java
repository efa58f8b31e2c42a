/*
 * Maps a context-menu label to its action by exact, case-sensitive comparison, and holds the one
 * rule for whether a disconnect drops a pending automatic reconnect.
 */
package org.dormetro.nwv;

/**
 * The action a context-menu item performs, decided by its label.
 *
 * <ul>
 *   <li>{@link Action#STOP_PICTURE} turns the remote picture off;</li>
 *   <li>{@link Action#OPEN_HELP} opens the help page;</li>
 *   <li>{@link Action#NONE} is any other label.</li>
 * </ul>
 */
public final class MenuAction {

    private MenuAction() {
    }

    /** What an item does. */
    public enum Action { STOP_PICTURE, OPEN_HELP, NONE }

    public static Action of(String label) {
        // Labels are compared with equals, so "stop" or a null label yields NONE.
        if ("Stop".equals(label)) return Action.STOP_PICTURE;
        if ("Help".equals(label)) return Action.OPEN_HELP;
        return Action.NONE;
    }

    /**
     * Whether a disconnect that began from this state cancels an armed
     * auto-resume: it does unless it was a duplicate.
     */
    public static boolean disarmsAutoResume(boolean duplicate) {
        return !duplicate;
    }
}
