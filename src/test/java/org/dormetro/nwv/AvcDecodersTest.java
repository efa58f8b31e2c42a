/*
 * Checks how AvcDecoders tells software AVC decoders by component name and picks one from a list
 * of names.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AvcDecodersTest {

    @Test
    public void softwareDecodersAreKnownByName() {
        assertTrue(AvcDecoders.isSoftware("OMX.Google.H264.Decoder"));
        assertFalse(AvcDecoders.isSoftware("c2.qti.avc.decoder"));
        assertFalse(AvcDecoders.isSoftware(null));
    }

    @Test
    public void softwareKeepsThePreferenceOrderAndTheCallersSpelling() {
        // The C2 name wins though it comes last, so a fixed preference order decides, not the
        // array order, and the name comes back as given.
        assertEquals("C2.Android.AVC.Decoder", AvcDecoders.software(new String[] {
            "OMX.google.h264.decoder", "c2.qti.avc.decoder", "C2.Android.AVC.Decoder"}));
        // No software name in the array, or no array, gives null.
        assertNull(AvcDecoders.software(new String[] {"c2.qti.avc.decoder"}));
        assertNull(AvcDecoders.software(null));
    }
}
