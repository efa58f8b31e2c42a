/*
 * Runs FallbackDecoderFactory under Robolectric with fake decoders, to check when a stream moves
 * from the hardware decoder to the software one, how faults are counted in the factory's static
 * session state, and when a decoder comes back unwrapped. Each test starts from a reset session
 * and counts the keyframe requests the factory makes.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.EncodedImage;
import org.webrtc.VideoCodecStatus;
import org.webrtc.VideoDecoder;

@RunWith(RobolectricTestRunner.class)
public class FallbackDecoderFactoryTest {

    /** A decoder that answers init with the given statuses in turn and decode as told. */
    static final class Fake implements VideoDecoder {
        final String name;
        final VideoCodecStatus[] inits;
        VideoCodecStatus decodeStatus = VideoCodecStatus.OK;
        boolean throwOnDecode;
        int initCalls;
        int decodes;

        Fake(String name, VideoCodecStatus... inits) {
            this.name = name;
            this.inits = inits;
        }

        @Override public VideoCodecStatus initDecode(Settings settings, Callback callback) {
            // After the statuses run out the last one answers every further init, so a single
            // status serves all calls.
            return inits[Math.min(initCalls++, inits.length - 1)];
        }

        @Override public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
            decodes++;
            if (throwOnDecode) throw new IllegalStateException("lost");
            return decodeStatus;
        }

        @Override public VideoCodecStatus release() { return VideoCodecStatus.OK; }
        @Override public String getImplementationName() { return name; }
    }

    /**
     * The WebRTC Settings arguments are the core count, width and height.
     */
    private final VideoDecoder.Settings settings = new VideoDecoder.Settings(1, 1920, 1080);
    private int keyframes;

    @Before
    public void freshSession() {
        // The session is static, so it is reset before each test and one test's faults cannot leak
        // into the next.
        FallbackDecoderFactory.resetSession();
        FallbackDecoderFactory.requestKeyframe(() -> keyframes++);
    }

    /**
     * Both factories ignore the codec info, so createDecoder can be given null.
     */
    private static VideoDecoder create(VideoDecoder hardware, VideoDecoder software) {
        return new FallbackDecoderFactory(info -> hardware, info -> software).createDecoder(null);
    }

    @Test
    public void faultsMoveTheStreamToSoftwareAndTheSecondMakesTheSessionSoftwareOnly() {
        Fake hard = new Fake("hw", VideoCodecStatus.OK);
        Fake soft = new Fake("sw", VideoCodecStatus.OK);
        hard.throwOnDecode = true;
        VideoDecoder decoder = create(hard, soft);
        assertEquals(VideoCodecStatus.OK, decoder.initDecode(settings, null));
        assertEquals("hw", decoder.getImplementationName());
        // A throw from the hardware decode is not passed on: the same frame goes to software,
        // which decodes it once, and one keyframe is requested.
        assertEquals(VideoCodecStatus.OK, decoder.decode(null, null));
        assertEquals("sw", decoder.getImplementationName());
        assertEquals(1, soft.decodes);
        assertEquals(1, keyframes);
        // One fault moves only this stream; the session still starts new streams on hardware.
        assertFalse(FallbackDecoderFactory.softwareOnly);

        Fake failing = new Fake("hw", VideoCodecStatus.OK);
        failing.decodeStatus = VideoCodecStatus.ERROR;
        Fake second = new Fake("sw", VideoCodecStatus.OK);
        VideoDecoder next = create(failing, second);
        next.initDecode(settings, null);
        // An ERROR from decode is a fault too; this second fault in the session makes it software
        // only.
        assertEquals(VideoCodecStatus.OK, next.decode(null, null));
        assertTrue(FallbackDecoderFactory.softwareOnly);
        assertEquals(1, second.decodes);
        // Once software only, the factory hands back the software decoder itself instead of a
        // wrapper.
        assertSame(second, create(failing, second));

        FallbackDecoderFactory.resetSession();
        // After a reset the wrapper comes back.
        assertFalse(create(failing, second) instanceof Fake);
    }

    @Test
    public void fallbackSoftwareAtInitIsRetriedOnceWithoutCountingTowardTheLimit() {
        Fake hard = new Fake("hw", VideoCodecStatus.FALLBACK_SOFTWARE, VideoCodecStatus.OK);
        VideoDecoder decoder = create(hard, new Fake("sw", VideoCodecStatus.OK));
        // FALLBACK_SOFTWARE at the first init is retried once on the same hardware decoder, which
        // then answers OK, and no fault is counted.
        assertEquals(VideoCodecStatus.OK, decoder.initDecode(settings, null));
        assertEquals("hw", decoder.getImplementationName());
        assertEquals(0, FallbackDecoderFactory.sessionFaults);

        FallbackDecoderFactory.sessionFaults = 1;
        Fake refusing = new Fake("hw", VideoCodecStatus.FALLBACK_SOFTWARE, VideoCodecStatus.ERROR);
        VideoDecoder other = create(refusing, new Fake("sw", VideoCodecStatus.OK));
        // When the retry fails too, the stream goes to software and the count rises from 1 to 2,
        // yet the session is not made software only, unlike two decode faults.
        assertEquals(VideoCodecStatus.OK, other.initDecode(settings, null));
        assertEquals("sw", other.getImplementationName());
        assertEquals(2, FallbackDecoderFactory.sessionFaults);
        assertFalse(FallbackDecoderFactory.softwareOnly);
    }

    @Test
    public void aDecoderAloneComesBackUnwrapped() {
        Fake soft = new Fake("sw", VideoCodecStatus.OK);
        Fake hard = new Fake("hw", VideoCodecStatus.OK);
        // With only one of the two decoders present, that decoder is returned as it is.
        assertSame(soft, create(null, soft));
        assertSame(hard, create(hard, null));
    }
}
