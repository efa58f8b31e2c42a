/*
 * Number formatting for what the viewer reports of itself to the host.
 */
package org.dormetro.nwv;

import java.math.BigDecimal;

public final class ViewerBeacon {

    private ViewerBeacon() { }

    /**
     * The value in its shortest plain decimal form without a trailing ".0": 2.0 gives "2" and
     * 2.625 gives "2.625". Never in exponent form, and the same in every locale.
     */
    public static String trim(float value) {
        // Float.toString gives the shortest digits that read back as the same float.
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }
}
