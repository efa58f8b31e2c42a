package org.dormetro.nwv;

/**
 * Where a tap on the displayed frame sits in the stream's own pixels.
 *
 * The picture is scaled to fit the view without distortion, which
 * leaves empty bars on one axis when the two aspects differ. The
 * content may be shown rotated by 0, 90, 180 or 270 degrees; the
 * mapping undoes that rotation.
 *
 * Taps outside the picture are missed rather than clamped: a tap on a
 * bar is a tap on nothing.
 */
public final class FramePointer {
    private FramePointer() { }

    public static final class Hit {
        public final boolean inside;
        public final double x;
        public final double y;
        public Hit(boolean inside, double x, double y) { this.inside = inside; this.x = x; this.y = y; }
    }

    /**
     * @param rotationDegrees rotation applied to the content (0, 90,
     *     180 or 270; anything else is treated as 0)
     */
    public static Hit map(float viewWidth, float viewHeight,
                          int contentWidth, int contentHeight,
                          int rotationDegrees, float touchX, float touchY) {
        // Empty view or content: every tap misses.
        if (viewWidth <= 0 || viewHeight <= 0 || contentWidth < 1 || contentHeight < 1) {
            return new Hit(false, 0, 0);
        }

        // Normalises the rotation: -90 becomes 270 and 450 becomes 90.
        int rotation = rotationDegrees % 360;
        if (rotation < 0) rotation += 360;
        if (rotation != 90 && rotation != 180 && rotation != 270) rotation = 0;

        boolean swapped = rotation == 90 || rotation == 270;
        // At 90 or 270 degrees the displayed picture has the stream's sides swapped.
        double displayedWidth = swapped ? contentHeight : contentWidth;
        double displayedHeight = swapped ? contentWidth : contentHeight;

        // Example: view 1000x500, content 1920x1080, rotation 0. The scale is min(0.521, 0.463) =
        // 0.463, the picture is drawn 889x500, left is 55.6 and top is 0.
        double scale = Math.min(viewWidth / displayedWidth, viewHeight / displayedHeight);
        double drawnWidth = displayedWidth * scale;
        double drawnHeight = displayedHeight * scale;
        double left = (viewWidth - drawnWidth) / 2.0;
        double top = (viewHeight - drawnHeight) / 2.0;

        // The right and bottom edges are exclusive, so a tap exactly at left + drawnWidth misses.
        if (touchX < left || touchY < top || touchX >= left + drawnWidth || touchY >= top + drawnHeight) {
            return new Hit(false, 0, 0);
        }

        // Position in the displayed picture, measured from its own corner.
        double uprightX = (touchX - left) / scale;
        double uprightY = (touchY - top) / scale;

        // Undo the displayed rotation.
        double streamX;
        double streamY;
        switch (rotation) {
            case 0:
                streamX = uprightX;
                streamY = uprightY;
                break;
            case 90:
                streamX = uprightY;
                // At 90 degrees the displayed x runs across contentHeight, so it is measured back
                // from that side.
                streamY = contentHeight - uprightX;
                break;
            case 180:
                streamX = contentWidth - uprightX;
                streamY = contentHeight - uprightY;
                break;
            default: // 270
                streamX = contentWidth - uprightY;
                streamY = uprightX;
                break;
        }
        return new Hit(true, streamX, streamY);
    }
}
