/*
 * Recognises the platform's software H.264 decoders by codec name, either testing one name or
 * picking one out of a list of available codecs.
 */
package org.dormetro.nwv;

public final class AvcDecoders {

    public static final String[] SOFTWARE = {
        "c2.android.avc.decoder",
        "OMX.google.h264.decoder"
    };

    private AvcDecoders() { }

    public static boolean isSoftware(String codecName) {
        if (codecName == null) {
            return false;
        }
        for (String s : SOFTWARE) {
            if (s.equalsIgnoreCase(codecName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * SOFTWARE order sets the preference, since the outer loop runs over it. The caller's own
     * spelling of the first match is returned, and null when nothing matches.
     */
    public static String software(String[] codecNames) {
        if (codecNames == null) {
            return null;
        }
        for (String s : SOFTWARE) {
            for (String name : codecNames) {
                if (s.equalsIgnoreCase(name)) {
                    return name;
                }
            }
        }
        return null;
    }
}
