/*
 * Checks letterboxing: 1920x1080 in a 1080x1920 view gives height 1080*1080/1920 = 607.5, expected
 * as 608, and y = (1920 - 608)/2 = 656; a zero picture width fills the view.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PictureFitTest {

    @Test
    public void pictureFitCentresWithBars() {
        PictureFit.Rect fit = PictureFit.fit(1080, 1920, 1920, 1080);
        assertEquals("0,656,1080,608", fit.x + "," + fit.y + "," + fit.w + "," + fit.h);
        PictureFit.Rect unknown = PictureFit.fit(1080, 1920, 0, 1080);
        assertEquals(1920, unknown.h);
        assertEquals(0, PictureFit.fit(0, 1920, 1920, 1080).w);
        assertEquals(1, PictureFit.fit(1, 1, 1920, 1080).w);
    }
}
