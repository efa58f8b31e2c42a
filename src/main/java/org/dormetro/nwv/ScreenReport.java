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
    public static String tokens(int usable_width, int usable_height,
                                int physical_width, int physical_height,
                                int rotation, float density,
                                int inset_left, int inset_top,
                                int inset_right, int inset_bottom,
                                int decoder_long, int decoder_short, int decoder_fps) {
        // The other values are not checked. Only an unknown usable size yields the empty string.
        if (usable_width < 1 || usable_height < 1) return "";

        StringBuilder out = new StringBuilder();
        out.append("usable=").append(usable_width).append("x").append(usable_height);
        out.append(" physical=").append(physical_width).append("x").append(physical_height);
        out.append(" rot=").append(rotation);
        out.append(" density=").append(ViewerBeacon.trim(density));
        out.append(" insets=").append(inset_left).append(",").append(inset_top)
            .append(",").append(inset_right).append(",").append(inset_bottom);
        // Example: decoder sides 1080 and 1920 at 60 give "dec=1920x1080 fps=60". The fps value
        // itself is not checked and may be 0.
        if (decoder_long > 0 && decoder_short > 0) {
            int long_side = Math.max(decoder_long, decoder_short);
            int short_side = Math.min(decoder_long, decoder_short);
            out.append(" dec=").append(long_side).append("x").append(short_side);
            out.append(" fps=").append(decoder_fps);
        }
        return out.toString();
    }
}
