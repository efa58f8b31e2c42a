/*
 * Checks the text tokens that describe the screen and decoder.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class ScreenReportTest {

    @Test
    public void tokensReportTheScreenAndDecoder() {
        Locale before = Locale.getDefault();
        // Under a German default locale, 2.625 must still print with a point, not as 2,625.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("usable=1600x2464 physical=1600x2560 rot=90 density=2.625 insets=0,48,0,48"
                    + " dec=1920x1080 fps=30",
                ScreenReport.tokens(1600, 2464, 1600, 2560, 90, 2.625f, 0, 48, 0, 48, 1080, 1920, 30));
        } finally {
            Locale.setDefault(before);
        }
        // Density 2.0 prints as 2, and a zero decoder value drops the dec and fps tokens.
        assertEquals("usable=800x1280 physical=800x1280 rot=0 density=2 insets=0,0,0,0",
            ScreenReport.tokens(800, 1280, 800, 1280, 0, 2.0f, 0, 0, 0, 0, 0, 1080, 30));
        // A zero usable width gives an empty string.
        assertEquals("", ScreenReport.tokens(0, 1280, 800, 1280, 0, 2.0f, 0, 0, 0, 0, 0, 0, 0));
    }
}
