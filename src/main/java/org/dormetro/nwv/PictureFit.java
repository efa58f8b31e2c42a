package org.dormetro.nwv;

/**
 * Where a picture sits when scaled to fit a surface with its aspect
 * held, centred, leaving bars where the shapes differ.
 *
 * Everything is in pixels of the surface it is drawn on.
 */
public final class PictureFit {
    private PictureFit() { }

    public static final class Rect {
        public final int x, y, w, h;
        public Rect(int x, int y, int w, int h) {
            this.x = x; this.y = y; this.w = w; this.h = h;
        }
    }

    public static Rect fit(int surfaceW, int surfaceH, int pictureW, int pictureH) {
        if (surfaceW < 1 || surfaceH < 1) return new Rect(0, 0, 0, 0);
        // An unknown picture size fills the whole surface.
        if (pictureW < 1 || pictureH < 1) return new Rect(0, 0, surfaceW, surfaceH);
        // Example: surface 1080x1920, picture 1920x1080. The scale is 0.5625, giving 1080x608 at y
        // 656.
        double scale = Math.min(surfaceW / (double) pictureW, surfaceH / (double) pictureH);
        // The picture is at least 2 pixels per side, then clamped to the surface, so a 1-pixel
        // surface still gets 1.
        int w = Math.max(2, (int) Math.round(pictureW * scale));
        int h = Math.max(2, (int) Math.round(pictureH * scale));
        if (w > surfaceW) w = surfaceW;
        if (h > surfaceH) h = surfaceH;
        // An odd leftover pixel goes to the right or bottom bar.
        int x = Math.max(0, (surfaceW - w) / 2);
        int y = Math.max(0, (surfaceH - h) / 2);
        return new Rect(x, y, w, h);
    }
}
