/*
 * The host's one-line answer to the viewer's hello on the stream connection, and the texts shown
 * for the deny reasons it can carry. The answer is "SIS-STREAM/1 OK", "SIS-STREAM/1 DENY" or
 * "SIS-STREAM/1 BUSY", optionally followed by " reason=<word>"; anything else is none of them.
 */
package org.dormetro.nwv;

public final class StreamLines {

    /** The kinds of answer to the hello. */
    public enum Hello { OK, DENY, BUSY }

    public static final String PROTOCOL = "SIS-STREAM/1";
    static final String REASON = "reason=";

    private StreamLines() { }

    /** The kind of answer, or null for a line in no known form, null included. */
    public static Hello helloReply(String line) {
        if (line == null) return null;
        // Surrounding whitespace is tolerated, inner words are split on single spaces only.
        String[] words = line.trim().split(" ", -1);
        if (words.length < 2 || words.length > 3 || !PROTOCOL.equals(words[0])) return null;
        if (words.length == 3 && !words[2].startsWith(REASON)) return null;
        for (Hello hello : Hello.values()) {
            if (hello.name().equals(words[1])) return hello;
        }
        return null;
    }

    /** The word after " reason=", or "" when the line has none. */
    public static String denyReason(String line) {
        if (line == null) return "";
        int at = line.indexOf(" " + REASON);
        if (at < 0) return "";
        String reason = line.substring(at + 1 + REASON.length()).trim();
        int space = reason.indexOf(' ');
        return space < 0 ? reason : reason.substring(0, space);
    }

    /** Text for a problem with the connection code: what went wrong and what to do. */
    public static String denyText(String reason) {
        if ("expired".equals(reason)) {
            return "The code expired. Click New code in Simulation Instruments and enter the new code.";
        }
        if ("used".equals(reason)) {
            return "That code was already used. Click New code in Simulation Instruments and enter the new code.";
        }
        if ("mismatch".equals(reason)) {
            return "The code doesn't match the one Simulation Instruments shows. Check it and enter it again.";
        }
        if ("badcode".equals(reason)) {
            return "That isn't a valid code. Enter the " + ConnectFlow.CODE_LENGTH
                + " digits Simulation Instruments shows.";
        }
        if ("attempts".equals(reason)) {
            return "Too many wrong codes. Click New code in Simulation Instruments and try again.";
        }
        return denyText(reason, ConnectFlow.Device.TABLET);
    }

    /** Text for any other deny reason, null included, naming the device. */
    public static String denyText(String reason, ConnectFlow.Device device) {
        ConnectFlow.Device resolved = device == null ? ConnectFlow.Device.TABLET : device;
        if ("encoder".equals(reason)) {
            return "Simulation Instruments couldn't start the video for this " + resolved.noun() + ".";
        }
        if ("nostart".equals(reason)) {
            return "Simulation Instruments couldn't start the panel display for this " + resolved.noun() + ".";
        }
        if (AutoResume.STOPPED.equals(reason)) {
            return "The panel display for this " + resolved.noun() + " was stopped in Simulation Instruments.";
        }
        return "Simulation Instruments did not allow this " + resolved.noun() + " to connect.";
    }
}
