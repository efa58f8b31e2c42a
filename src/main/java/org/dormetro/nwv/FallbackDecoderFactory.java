package org.dormetro.nwv;

import android.util.Log;

import org.webrtc.EncodedImage;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoCodecStatus;
import org.webrtc.VideoDecoder;
import org.webrtc.VideoDecoderFactory;

/**
 * Decoder factory that prefers the hardware decoder and falls back to
 * the software one. A failure reported by the hardware decoder, as a
 * status or as an exception, is counted; a thrown decode, or any
 * failure once the session is software-only, hands the stream to the
 * software decoder, which then asks for a keyframe. A second counted
 * fault makes the session software-only until resetSession.
 */
public final class FallbackDecoderFactory implements VideoDecoderFactory {
    /**
     * Process-wide flag shared by every decoder from every instance of this factory. Only
     * noteFault sets it and only resetSession clears it.
     */
    public static volatile boolean softwareOnly;
    public interface Listener { void selected(String implementation); }
    public interface Keyframe { void request(); }
    /** Told of each decoder fault: the decoder's name and what failed. */
    public interface Fault { void failed(String channel, String detail); }
    /**
     * Each setter replaces the previous callback, so only the last one registered is told. A null
     * callback means nobody is told.
     */
    private static Listener listener;
    private static Keyframe keyframe;
    private static Fault fault;
    /** Faults in this session. The second one that counts toward the limit makes the session software-only. */
    public static int sessionFaults;
    public static void listen(Listener l) { listener = l; }
    public static void requestKeyframe(Keyframe k) { keyframe = k; }
    public static void reportFault(Fault f) { fault = f; }
    /**
     * Wrappers already created keep their own state. One that has moved to software stays there
     * after this call.
     */
    public static synchronized void resetSession() { softwareOnly = false; sessionFaults = 0; }

    /**
     * A listener exception is swallowed so that reporting can never break decoder selection. The
     * callback is read once into a local so the null check and the call see the same object.
     */
    private static void report(String implementation) {
        Log.i("NWV", "decoder selected " + implementation);
        Listener l = listener;
        if (l != null) try { l.selected(implementation); } catch (RuntimeException ignored) { }
    }

    private static void askKeyframe() {
        Keyframe k = keyframe;
        if (k != null) try { k.request(); } catch (RuntimeException ignored) { }
    }

    static void noteFault(String channel, String detail) { noteFault(channel, detail, true); }

    /**
     * countTowardLimit: whether this fault may switch the session to
     * software-only. Every fault is counted and reported either way.
     */
    static synchronized void noteFault(String channel, String detail, boolean countTowardLimit) {
        // Every fault raises the count, including those that do not count toward the limit.
        // Example: an uncounted init-retry failure makes the count 1, and a later counted decode
        // error makes it 2, which switches the session to software-only.
        sessionFaults++;
        if (countTowardLimit && sessionFaults >= 2) softwareOnly = true;
        Log.e("NWV", "decoder fault " + sessionFaults + " " + (channel == null ? "" : channel)
            + " " + (detail == null ? "" : detail));
        Fault f = fault;
        // Null channel or detail reaches the callback as an empty string, never as null.
        if (f != null) try { f.failed(channel == null ? "" : channel, detail == null ? "" : detail); } catch (RuntimeException ignored) { }
    }

    /** Class name plus message, if there is one. */
    static String detail(Throwable throwable) {
        // Example: an IllegalStateException with message "x" gives
        // "java.lang.IllegalStateException: x". An empty message gives the class name alone.
        if (throwable == null) return "";
        String m = throwable.getMessage();
        return throwable.getClass().getName() + ((m == null || m.isEmpty()) ? "" : ": " + m);
    }

    private final VideoDecoderFactory hardware;
    private final VideoDecoderFactory software;

    public FallbackDecoderFactory(VideoDecoderFactory hardware, VideoDecoderFactory software) {
        this.hardware = hardware;
        this.software = software;
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo info) {
        // The software decoder is created first, even when the hardware one will be used, because
        // the wrapper needs it ready to take over.
        VideoDecoder soft = software == null ? null : software.createDecoder(info);
        // In software-only mode the hardware factory is never asked. The result is null when there
        // is no software decoder.
        if (softwareOnly) {
            if (soft != null) report(soft.getImplementationName());
            return soft;
        }
        VideoDecoder hard = hardware == null ? null : hardware.createDecoder(info);
        // When only one decoder exists it is returned unwrapped, with no fallback and no fault
        // counting.
        if (hard == null) return soft;
        if (soft == null) return hard;
        return new Fallback(hard, soft);
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // Codecs are advertised from the software factory when present, so codecs only the
        // hardware factory supports are not offered.
        if (software != null) return software.getSupportedCodecs();
        if (hardware != null) return hardware.getSupportedCodecs();
        return new VideoCodecInfo[0];
    }

    /** Decodes on the hardware decoder and switches to the software one when it fails. */
    static final class Fallback implements VideoDecoder {
        private final VideoDecoder hardware;
        private final VideoDecoder software;
        /**
         * The decoder that release() will release. It becomes null after release.
         */
        private VideoDecoder active;
        /** Who the active decoder is; a fallback to software replaces it outright. */
        private String activeName = "hardware";
        private Callback callback;
        private Settings settings;
        private boolean softwareOn;
        /** Set once the software decoder cannot start or throws; decoding then only returns ERROR. */
        private boolean softwareFailed;
        /** Whether the hardware decoder has decoded a frame with status OK. */
        private boolean sawFrame;

        Fallback(VideoDecoder hardware, VideoDecoder software) {
            this.hardware = hardware;
            this.software = software;
            this.active = hardware;
        }

        @Override public VideoCodecStatus initDecode(Settings settings, Callback callback) {
            this.settings = settings;
            this.callback = callback;
            // Skips hardware when the session is software-only or the software decoder already
            // failed.
            if (FallbackDecoderFactory.softwareOnly || softwareFailed) return startSoftware();
            // After a fallback, a re-init stays on software and does not try hardware again.
            if (softwareOn) return startSoftware();
            String res = settings == null ? "?" : settings.width + "x" + settings.height;
            try {
                VideoCodecStatus status = hardware.initDecode(settings, callback);
                if (status == VideoCodecStatus.FALLBACK_SOFTWARE) {
                    // One fresh retry on the same codec; if that fails too, go to software
                    // without counting toward the software-only limit.
                    String hw = hardware.getImplementationName();
                    Log.w("NWV", hw + " init FALLBACK_SOFTWARE size=" + res + " retry");
                    // The hardware decoder is released before the retry so the second init starts
                    // fresh. A release error does not stop the retry.
                    try { hardware.release(); } catch (RuntimeException ignored) { }
                    VideoCodecStatus retry = hardware.initDecode(settings, callback);
                    if (retry == VideoCodecStatus.OK) {
                        Log.i("NWV", hw + " init retry ok size=" + res);
                        active = hardware;
                        activeName = hw;
                        report(hw);
                        return retry;
                    }
                    FallbackDecoderFactory.noteFault(hw, "init " + retry + " size=" + res + " after FALLBACK_SOFTWARE", false);
                    return startSoftware();
                }
                if (status == VideoCodecStatus.OK) {
                    active = hardware;
                    activeName = hardware.getImplementationName();
                    report(activeName);
                    return status;
                }
                // Any other init status counts toward the limit before the stream falls through to
                // software.
                FallbackDecoderFactory.noteFault(hardware.getImplementationName(), "init " + status + " size=" + res);
            } catch (RuntimeException exception) {
                FallbackDecoderFactory.noteFault("hardware", "init size=" + res + " " + FallbackDecoderFactory.detail(exception));
            }
            return startSoftware();
        }

        @Override public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
            // Once software has failed, every frame returns ERROR without touching either decoder.
            if (softwareFailed) return VideoCodecStatus.ERROR;
            if (softwareOn) return softwareDecode(frame, info);
            VideoCodecStatus status;
            boolean threw;
            try {
                status = hardware.decode(frame, info);
                threw = false;
            } catch (RuntimeException exception) {
                FallbackDecoderFactory.noteFault(activeName, "decode " + FallbackDecoderFactory.detail(exception));
                status = VideoCodecStatus.ERROR;
                threw = true;
            }
            // A failed status is counted but the hardware decoder keeps the stream unless the
            // session is already software-only; a thrown decode always moves to software.
            if (status != VideoCodecStatus.OK && status != VideoCodecStatus.NO_OUTPUT) {
                if (!threw) FallbackDecoderFactory.noteFault(activeName, "decode " + status);
                if (FallbackDecoderFactory.softwareOnly || threw) {
                    VideoCodecStatus started = startSoftware();
                    // The frame that failed is decoded again on software at once, so it is not
                    // dropped.
                    return started == VideoCodecStatus.OK ? softwareDecode(frame, info) : started;
                }
                return status;
            }
            // Only a decoded frame counts as proof the codec worked; NO_OUTPUT does not.
            if (status == VideoCodecStatus.OK) sawFrame = true;
            return status;
        }

        /**
         * Decodes on the software decoder. If it reports itself uninitialized
         * or throws, it is marked failed and no further frames are decoded.
         */
        private VideoCodecStatus softwareDecode(EncodedImage frame, DecodeInfo info) {
            try {
                VideoCodecStatus status = software.decode(frame, info);
                // Only UNINITIALIZED marks the software decoder failed. Other error statuses are
                // returned and decoding continues.
                if (status == VideoCodecStatus.UNINITIALIZED) {
                    softwareFailed = true;
                    Log.e("NWV", "software decoder uninitialized");
                }
                return status;
            } catch (RuntimeException exception) {
                softwareFailed = true;
                Log.e("NWV", "software decoder stopped", exception);
                return VideoCodecStatus.ERROR;
            }
        }

        private VideoCodecStatus startSoftware() {
            // softwareOn is set before init, so even a failed software init keeps later frames off
            // the hardware decoder.
            softwareOn = true;
            active = software;
            // Hardware is released before software init. Release errors are ignored because the
            // hardware decoder is not used again.
            try { if (hardware != null) hardware.release(); } catch (RuntimeException ignored) { }
            try { activeName = software.getImplementationName(); } catch (RuntimeException e) { activeName = "software"; }
            report(activeName);
            try {
                VideoCodecStatus status = software.initDecode(settings, callback);
                if (status != VideoCodecStatus.OK) {
                    softwareFailed = true;
                    // A null status is treated as ERROR.
                    return status == null ? VideoCodecStatus.ERROR : status;
                }
                // A keyframe is requested only after the software init succeeds.
                askKeyframe();
                return status;
            } catch (RuntimeException exception) {
                softwareFailed = true;
                Log.e("NWV", "software decoder init", exception);
                return VideoCodecStatus.ERROR;
            }
        }

        @Override public VideoCodecStatus release() {
            // A hardware decoder released after initialization without ever decoding a frame
            // counts as a fault.
            if (!softwareOn && !sawFrame && settings != null)
                FallbackDecoderFactory.noteFault(activeName, "reset before a frame");
            VideoDecoder current = active;
            // active is cleared first, so a second release returns OK without releasing anything
            // again.
            active = null;
            try { return current == null ? VideoCodecStatus.OK : current.release(); }
            catch (RuntimeException exception) { Log.e("NWV", "decoder release", exception); return VideoCodecStatus.ERROR; }
        }

        @Override public String getImplementationName() {
            String name = activeName;
            if (name == null || name.isEmpty()) name = softwareOn ? "software" : "hardware";
            return name;
        }
    }
}
