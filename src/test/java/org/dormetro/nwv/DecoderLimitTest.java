/*
 * Drives DecoderLimit.measure with a fake Probe whose only size-and-rate limit is a pixel count,
 * and checks alignDown and larger directly.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DecoderLimitTest {

    /** A decoder of up to maxWidth x maxHeight and at most pixels per frame at any rate. */
    private static DecoderLimit.Probe probe(int maxWidth, int maxHeight, int maxHeightAtFullWidth,
                                            long pixels) {
        // Widths align to 16 and heights to 1, the width for a given height is unknown (0), the
        // height for any width is one fixed value, and the rate is ignored.
        return new DecoderLimit.Probe() {
            @Override public int widthAlignment() { return 16; }
            @Override public int heightAlignment() { return 1; }
            @Override public int maxWidth() { return maxWidth; }
            @Override public int maxHeight() { return maxHeight; }
            @Override public int maxWidthFor(int height) { return 0; }
            @Override public int maxHeightFor(int width) { return maxHeightAtFullWidth; }
            @Override public boolean sizeAndRate(int width, int height, double fps) {
                return (long) width * height <= pixels;
            }
        };
    }

    @Test
    public void measureCutsToTheOtherSidesLimit() {
        // The 2161 reported at full width becomes a 2160 short side and 30.9 fps becomes 30.
        DecoderLimit.Box box = DecoderLimit.measure(probe(4096, 4096, 2161, Long.MAX_VALUE), 30.9);
        assertEquals(4096, box.longSide);
        assertEquals(2160, box.shortSide);
        assertEquals(30, box.frameRate);
    }

    @Test
    public void measureSearchesAScaleWhenTheFullSizeFails() {
        // 3840x2160 is over the 1920x1080 pixel budget, so a smaller scale is searched and lands
        // exactly on 1920x1080.
        DecoderLimit.Box box = DecoderLimit.measure(probe(3840, 2160, 0, 1920L * 1080), 30);
        assertEquals(1920, box.longSide);
        assertEquals(1080, box.shortSide);
        // No pixels allowed, or a maximum width of 8 that aligns down to 0 at 16, gives no box.
        assertNull(DecoderLimit.measure(probe(3840, 2160, 0, 0), 30));
        assertNull(DecoderLimit.measure(probe(8, 2160, 0, Long.MAX_VALUE), 30));
    }

    @Test
    public void alignDownAndLarger() {
        // 1085 rounds down to 67 times 16, which is 1072; 15 gives 0, and an alignment of 0 leaves
        // the value as it is.
        assertEquals(1072, DecoderLimit.alignDown(1085, 16));
        assertEquals(0, DecoderLimit.alignDown(15, 16));
        assertEquals(7, DecoderLimit.alignDown(7, 0));
        DecoderLimit.Box wide = new DecoderLimit.Box(1920, 1080, 30);
        DecoderLimit.Box tall = new DecoderLimit.Box(1080, 1920, 60);
        // Equal areas keep the first box though the second has 60 fps; null yields the other box,
        // and 1280x720 loses to 1080x1920.
        assertSame(wide, DecoderLimit.larger(wide, tall));
        assertSame(tall, DecoderLimit.larger(null, tall));
        assertSame(tall, DecoderLimit.larger(new DecoderLimit.Box(1280, 720, 30), tall));
    }
}
