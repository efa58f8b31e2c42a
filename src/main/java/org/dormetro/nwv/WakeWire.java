/*
 * The wake request a computer sends to the listener: one datagram
 * "SIS-WAKE/1 name=<computer name> port=<port>", and the rule for which senders are approved.
 */
package org.dormetro.nwv;

import java.util.Set;

public final class WakeWire {

    public static final String PROTOCOL = "SIS-WAKE/1";

    private WakeWire() { }

    /** A parsed wake request: the computer's name and the port it waits on. */
    public static final class Request {
        public final String name;
        public final int port;

        public Request(String name, int port) {
            this.name = name;
            this.port = port;
        }
    }

    /**
     * Returns null for anything not in the request format, the OK reply included, so noise on
     * the port cannot show as a request.
     */
    public static Request parse(String text) {
        if (text == null) return null;
        String line = text.trim();
        String start = PROTOCOL + " name=";
        if (!line.startsWith(start)) return null;
        // The name is everything between the two fields and may contain spaces; the port is last.
        int portAt = line.lastIndexOf(" port=");
        if (portAt < start.length()) return null;
        String name = line.substring(start.length(), portAt).trim();
        if (name.isEmpty()) return null;
        try {
            int port = Integer.parseInt(line.substring(portAt + " port=".length()));
            if (port < 1 || port > 65535) return null;
            return new Request(name, port);
        } catch (NumberFormatException badPort) {
            return null;
        }
    }

    /** Whether the named computer is trusted here; an empty name or host never is. */
    public static boolean accepts(String name, String host, Set<String> trusted) {
        return name != null && !name.isEmpty() && host != null && !host.isEmpty()
            && trusted != null && trusted.contains(name);
    }
}
