/*
 * Chooses a readable device name from the user-set name and the build fields. friendlyName keeps
 * the user's name unless isGeneric finds it is just a copy of a build field or a stock word. In
 * that case a name from marketingName, tried on the model first and then on the OEM product,
 * replaces it. With no name and no marketing name, composed joins maker and model. The helpers
 * treat null as empty and trim.
 */
package org.dormetro.nwv;

import java.util.Locale;

public final class DeviceModel {

    private DeviceModel() { }

    public static String friendlyName(String friendlyName, String model, String oemProduct,
                                      String manufacturer) {
        String name = trim(friendlyName);
        String marketing = marketingName(model);
        if (marketing == null) {
            marketing = marketingName(oemProduct);
        }

        // A generic name that is not empty, with no marketing name found, is still returned.
        if (name.isEmpty() || isGeneric(name, model, oemProduct, manufacturer, marketing)) {
            if (marketing != null) {
                return marketing;
            }
            if (name.isEmpty()) {
                return composed(manufacturer, model);
            }
        }
        return name;
    }

    public static boolean isGeneric(String friendlyName, String model, String oemProduct,
                                    String manufacturer, String marketingName) {
        String name = lowerOf(friendlyName);
        if (name.isEmpty()) {
            return true;
        }
        if (name.equals(lowerOf(model)) || name.equals(lowerOf(oemProduct))
                || name.equals(lowerOf(manufacturer)) || name.equals(lowerOf(marketingName))
                || name.equals("android") || name.equals("tablet") || name.equals("phone")) {
            return true;
        }
        return false;
    }

    public static String marketingName(String model) {
        String m = trim(model);
        if (m.isEmpty()) {
            return null;
        }
        String lower = m.toLowerCase(Locale.ROOT);

        if (lower.startsWith("sdk_gphone") || lower.startsWith("android sdk built for")
                || lower.equals("google_sdk") || lower.equals("emulator")) {
            return "Android Emulator";
        }

        // Fixed model codes match case-sensitively against the trimmed original, not the
        // lowercased copy.
        if (m.equals("SM-X210") || m.equals("SM-X216B")
                || m.equals("SM-X200") || m.equals("SM-X205")) {
            return "Galaxy Tab A8";
        }

        if (m.equals("KFTUWI") || m.equals("KFTRWI")) {
            return "Fire HD 10";
        }

        return null;
    }

    static String composed(String manufacturer, String model) {
        String m = trim(model);
        if (m.isEmpty()) {
            return "Android tablet";
        }

        // A model that contains a space is returned as it is. Otherwise the maker is put first,
        // unless the model already starts with it. Maker "acme" with model "T10" gives "Acme T10".
        if (m.indexOf(' ') >= 0) {
            return m;
        }
        String maker = trim(manufacturer);
        if (maker.isEmpty() || m.toLowerCase(Locale.ROOT).startsWith(
                maker.toLowerCase(Locale.ROOT))) {
            return m;
        }
        return capitalize(maker) + " " + m;
    }

    /**
     * Uppercases the first character and lowercases the rest.
     */
    static String capitalize(String word) {
        String w = trim(word);
        if (w.isEmpty()) {
            return w;
        }
        return w.substring(0, 1).toUpperCase(Locale.ROOT)
                + w.substring(1).toLowerCase(Locale.ROOT);
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String lowerOf(String s) {
        return trim(s).toLowerCase(Locale.ROOT);
    }
}
