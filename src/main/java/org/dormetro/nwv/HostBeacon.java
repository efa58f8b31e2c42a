package org.dormetro.nwv;

/**
 * The host's beacon, parsed.
 */
public final class HostBeacon {
    private HostBeacon() { }

    public static final String PROTOCOL = "SIS-HOST/1";
    /** The exact probe. Nothing else is treated as one. */
    public static final String QUERY = PROTOCOL + "?";
    public static final int PORT = 9742;

    public static final class Host {
        /** The host's id, empty when the beacon carries none. */
        public final String id;
        public final String name;
        public final int port;
        /**
         * A host without an id gets the empty id.
         */
        public Host(String name, int port) { this("", name, port); }
        public Host(String id, String name, int port) {
            this.id = id == null ? "" : id; this.name = name; this.port = port;
        }
    }

    /** True only for an exact probe. Surrounding whitespace is tolerated, nothing else. */
    public static boolean isQuery(String text) {
        return text != null && QUERY.equals(text.trim());
    }

    /**
     * Returns null for anything not in the beacon format, so noise on
     * the port cannot show as a host.
     */
    public static Host parse(String text) {
        if (text == null) return null;
        String line = text.trim();
        // The protocol must be followed by a space. "SIS-HOST/1?" and "SIS-HOST/1x" are rejected.
        if (!line.startsWith(PROTOCOL + " ")) return null;
        int nameAt = line.indexOf(" name=");
        int portAt = line.indexOf(" port=");
        // The name must come before the port. The name is everything between the two fields and
        // may contain spaces. Example: "SIS-HOST/1 name=Desk PC port=5000" gives name "Desk PC"
        // and port 5000.
        if (nameAt < 0 || portAt < nameAt) return null;
        String name = line.substring(nameAt + " name=".length(), portAt).trim();
        if (name.isEmpty()) return null;
        // The optional identity field, which must come before the name.
        String id = "";
        int idAt = line.indexOf(" id=");
        // An " id=" after " name=" falls inside the name and is not read as an id. Only the first
        // word of the id is kept.
        if (idAt >= 0 && idAt < nameAt) {
            id = line.substring(idAt + " id=".length(), nameAt).trim();
            int space = id.indexOf(' ');
            if (space >= 0) id = id.substring(0, space);
        }
        String portText = line.substring(portAt + " port=".length()).trim();
        int space = portText.indexOf(' ');
        // Tokens after the port number are ignored.
        if (space >= 0) portText = portText.substring(0, space);
        try {
            int port = Integer.parseInt(portText);
            // Ports outside 1 to 65535, including 0, reject the whole beacon.
            if (port < 1 || port > 65535) return null;
            return new Host(id, name, port);
        } catch (NumberFormatException badPort) {
            return null;
        }
    }
}
