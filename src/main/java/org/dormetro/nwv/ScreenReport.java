package org.dormetro.nwv;

/**
 * The screen as it is, reported to the host: usable and physical size,
 * rotation, density, system insets and, when known, the decoded stream's
 * size and rate.
 */
public final class ScreenReport {
    private ScreenReport() { }

    /**
     * Space-separated key=value tokens, or empty when the usable size is
     * not known. The dec and fps tokens are omitted unless both decoder
     * sides are positive; dec lists the long side first.
     */
    public static String tokens(int usableWidth, int usableHeight,
                                int physicalWidth, int physicalHeight,
                                int rotation, float density,
                                int insetLeft, int insetTop,
                                int insetRight, int insetBottom,
                                int decoderLong, int decoderShort, int decoderFps) {
        // The other values are not checked. Only an unknown usable size yields the empty string.
        if (usableWidth < 1 || usableHeight < 1) return "";

        StringBuilder out = new StringBuilder();
        out.append("usable=").append(usableWidth).append("x").append(usableHeight);
        out.append(" physical=").append(physicalWidth).append("x").append(physicalHeight);
        out.append(" rot=").append(rotation);
        out.append(" density=").append(ViewerBeacon.trim(density));
        out.append(" insets=").append(insetLeft).append(",").append(insetTop)
            .append(",").append(insetRight).append(",").append(insetBottom);
        // Example: decoder sides 1080 and 1920 at 60 give "dec=1920x1080 fps=60". The fps value
        // itself is not checked and may be 0.
        if (decoderLong > 0 && decoderShort > 0) {
            int longSide = Math.max(decoderLong, decoderShort);
            int shortSide = Math.min(decoderLong, decoderShort);
            out.append(" dec=").append(longSide).append("x").append(shortSide);
            out.append(" fps=").append(decoderFps);
        }
        return out.toString();
    }
}
