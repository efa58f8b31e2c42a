/*
 * Finds the largest frame size a video decoder reports it can handle at the stream rate, through a
 * Probe that wraps the decoder's capability queries. measure starts from the aligned maximum width
 * and height, then cuts each to the limit the other one allows. If that size fails at the rate, it
 * binary-searches one scale factor applied to both sides. larger then keeps whichever of two
 * results has more pixels.
 */
package org.dormetro.nwv;

public final class DecoderLimit {

    public static final double STREAM_FPS = 30.0;

    private DecoderLimit() { }

    public interface Probe {

        int widthAlignment();

        int heightAlignment();

        int maxWidth();

        int maxHeight();

        int maxWidthFor(int height);

        int maxHeightFor(int width);

        boolean sizeAndRate(int width, int height, double fps);
    }

    /**
     * Sides are stored by length, not orientation, so 1920x1080 and 1080x1920 give equal boxes.
     */
    public static final class Box {
        public final int longSide;
        public final int shortSide;
        public final int frameRate;

        public Box(int width, int height, int frameRate) {
            this.longSide = Math.max(width, height);
            this.shortSide = Math.min(width, height);
            this.frameRate = frameRate;
        }
    }

    /**
     * Rounds down to a multiple of alignment, treated as at least 1, and values below it become 0.
     * For example, (1085, 16) gives 1072.
     */
    public static int alignDown(int value, int alignment) {
        int a = Math.max(1, alignment);
        return value < a ? 0 : value - (value % a);
    }

    public static Box measure(Probe probe, double fps) {
        if (probe == null || fps <= 0) {
            return null;
        }
        // Alignments below 2 are raised to 2, which keeps every dimension even.
        int aw = Math.max(2, probe.widthAlignment());
        int ah = Math.max(2, probe.heightAlignment());

        int w = alignDown(probe.maxWidth(), aw);
        int h = alignDown(probe.maxHeight(), ah);
        if (w < aw || h < ah) {
            return null;
        }

        int dh = probe.maxHeightFor(w);
        if (dh > 0) {
            h = Math.min(h, alignDown(dh, ah));
        }
        int dw = probe.maxWidthFor(h);
        if (dw > 0) {
            w = Math.min(w, alignDown(dw, aw));
        }
        if (w < aw || h < ah) {
            return null;
        }

        // The stored rate is fps truncated to an int.
        int rate = (int) fps;
        if (probe.sizeAndRate(w, h, fps)) {
            return new Box(w, h, rate);
        }

        // Binary search for the largest scale (in thousandths) the decoder accepts at this rate.
        int lo = 1;
        int hi = 1000;
        int best = 0;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            int cw = alignDown(w * mid / 1000, aw);
            int ch = alignDown(h * mid / 1000, ah);
            if (cw >= aw && ch >= ah && probe.sizeAndRate(cw, ch, fps)) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        if (best == 0) {
            return null;
        }
        return new Box(
                alignDown(w * best / 1000, aw),
                alignDown(h * best / 1000, ah),
                rate);
    }

    public static Box larger(Box current, Box candidate) {
        if (current == null) {
            return candidate;
        }
        if (candidate == null) {
            return current;
        }
        // The products are taken as long so large sides cannot overflow int, and a tie keeps
        // current.
        long currentPixels = (long) current.longSide * current.shortSide;
        long candidatePixels = (long) candidate.longSide * candidate.shortSide;
        return candidatePixels > currentPixels ? candidate : current;
    }
}
