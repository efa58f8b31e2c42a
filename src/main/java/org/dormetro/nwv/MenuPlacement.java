/*
 * Computes where a popup menu goes and where each of its items sits, in screen pixels. place
 * centers the menu on the touch point and clamps it into the area left after the insets. item
 * offsets a row from the resulting corner, and insideSafeArea checks a finished rectangle against
 * the same area. Both should therefore receive the same screen size, limits and insets.
 */
package org.dormetro.nwv;

/**
 * Where the menu lands on the screen, and where its items are.
 *
 * The menu is centered on the touch and clamped to the usable area, that is
 * the screen minus its insets.
 */
public final class MenuPlacement {

    public static final class Point {
        public final int x;
        public final int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static final class Rect {
        public final int x;
        public final int y;
        public final int w;
        public final int h;

        public Rect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int right() {
            return x + w;
        }

        public int bottom() {
            return y + h;
        }
    }

    private MenuPlacement() {
    }

    /**
     * The menu's top-left: centered on the tap and clamped to
     * {@code [limit, screen - inset - size]} on both axes. When the menu does
     * not fit, it pins to the left or top limit.
     */
    public static Point place(int screenW, int screenH, int leftLimit, int topLimit,
                              int rightInset, int bottomInset,
                              int menuW, int menuH, float tapX, float tapY) {
        // Negative limits and insets count as zero, so the usable area never reaches past the
        // screen edges.
        int left = Math.max(0, leftLimit);
        int top = Math.max(0, topLimit);
        int right = screenW - Math.max(0, rightInset);
        int bottom = screenH - Math.max(0, bottomInset);

        int wantedX = Math.round(tapX - menuW / 2.0f);
        int wantedY = Math.round(tapY - menuH / 2.0f);
        int maxX = right - menuW;
        int maxY = bottom - menuH;

        // With width 1000, no insets, a menu 300 wide and a tap at 950, the wanted x is 800 and
        // the maximum is 700, so x = 700. A menu wider than the area gives maxX < left, so x is
        // pinned to left and the menu overflows to the right.
        int x = maxX < left ? left : Math.min(Math.max(wantedX, left), maxX);
        int y = maxY < top ? top : Math.min(Math.max(wantedY, top), maxY);
        return new Point(x, y);
    }

    /** The bounds of item {@code index} in screen coordinates. */
    public static Rect item(Point menu, int menuW, int[] itemTop, int[] itemBottom, int index) {
        // itemTop and itemBottom are offsets from the menu's top and must have an entry at index.
        // The item's height is their difference.
        return new Rect(menu.x, menu.y + itemTop[index], menuW, itemBottom[index] - itemTop[index]);
    }

    /** Whether the card lies wholly inside the usable area. */
    public static boolean insideSafeArea(Rect card, int screenW, int screenH,
                                         int leftLimit, int topLimit,
                                         int rightInset, int bottomInset) {
        int left = Math.max(0, leftLimit);
        int top = Math.max(0, topLimit);
        int right = screenW - Math.max(0, rightInset);
        int bottom = screenH - Math.max(0, bottomInset);
        // Edges may touch the bounds; right() and bottom() are exclusive ends computed as x + w
        // and y + h.
        return card.x >= left && card.y >= top && card.right() <= right && card.bottom() <= bottom;
    }
}
