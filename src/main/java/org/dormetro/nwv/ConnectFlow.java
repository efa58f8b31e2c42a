/*
 * Stateless rules and texts for the first connection to a computer: which screen opens, which
 * discovered row to pre-select, how the address and code fields react to each key, and which
 * message and hint go with each control word and reason of a refusal. The caller passes every key
 * with the current text through typeIp or typeCode, stores the result, and checks validComputer,
 * validIp or codeComplete before enabling the next step. refusal, hint and retryCode all read the
 * same control/reason pair, so a new reason needs handling in all three to stay consistent.
 */
package org.dormetro.nwv;

import java.util.List;
import java.util.Locale;

/**
 * Pure rules for the first-connect flow: which screen opens, which discovered
 * computer is pre-selected, how the address and 6-digit code fields behave as
 * the user types, and the texts shown along the way.
 */
public final class ConnectFlow {

    /** The connect-screen variants. */
    public enum Screen { NAME, IP, CODE, ERROR }

    /** Which kind of device this app runs on, as named in messages. */
    public enum Device {
        TABLET,
        PHONE;

        public String noun() {
            // The root locale keeps the noun independent of the device's default language
            // settings.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Number of digits in the connection code. */
    public static final int CODE_LENGTH = 6;

    public static final String HELP_HOME_URL = "https://panel-help.example/";
    public static final String HELP_INSTALLATION_URL = "https://panel-help.example/installation/";
    public static final String HELP_PRIVACY_URL = "https://panel-help.example/privacy/";
    public static final String HELP_FAQ_URL = "https://panel-help.example/faq/";
    public static final String STUDIO_DOWNLOAD_URL = "https://panel-help.example/start/";

    public static final String METHOD_IP = "ip";
    public static final String METHOD_NAME = "name";

    public static final String PREF_BATTERY_DECLINED = "battery-declined";
    public static final String PREF_NOTIFY_DECLINED = "notify-declined";

    public static final String NETWORK_SERVICE_NAME = "Simulation Panel";
    public static final int PROBE_TRIES = 3;

    /** Delay before probe {@code attempt} (0-based): 400 ms per attempt. */
    public static int probeDelayMs(int attempt) {
        // Attempt 0 starts at once and attempt 2 waits 800 ms; the delay grows linearly.
        return attempt <= 0 ? 0 : attempt * 400;
    }

    /** Timeout for probe {@code attempt}: longer for the first one. */
    public static int probeTimeoutMs(int attempt) {
        // The first probe gets 8000 ms; every later probe gets 3000 ms.
        return attempt <= 0 ? 8000 : 3000;
    }

    public static final String NONE_FOUND =
        "No Simulation Instruments computer found. Use the same network, and check that Simulation Instruments is running.";

    /** Help-screen entries: visible label + URL. */
    public static final String[][] HELP_PAGES = {
        {"Website", HELP_HOME_URL},
        {"Download Simulation Instruments", STUDIO_DOWNLOAD_URL},
        {"Installation help", HELP_INSTALLATION_URL},
        {"FAQ", HELP_FAQ_URL},
        {"Privacy", HELP_PRIVACY_URL},
    };

    private ConnectFlow() {
    }

    /** Opening screen: always the computer NAME. */
    public static Screen firstScreen(boolean hasEndpoint, String lastComputer) {
        return Screen.NAME;
    }

    /** "Enter the code shown on X" / generic fallback for the code screen. */
    public static String codeTitle(String computerName) {
        // A null or empty name falls back to the generic heading, so the title never ends in "on "
        // with nothing after it.
        if (computerName == null || computerName.isEmpty()) return codeHeading();
        return "Enter the code shown on " + computerName;
    }

    /**
     * Pick which discovered computer row to pre-select: the saved id first,
     * else an exactly matching name whose id does not contradict the saved id.
     * Returns -1 when nothing matches.
     */
    public static int match(List<String> ids, List<String> names, String savedId, String savedName) {
        // First pass: an id equal to the saved one wins outright, and the first such row is taken.
        // An empty saved id skips this pass.
        if (savedId != null && !savedId.isEmpty() && ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                if (savedId.equals(ids.get(i))) return i;
            }
        }
        if (savedName != null && names != null) {
            for (int i = 0; i < names.size(); i++) {
                if (savedName.equals(names.get(i))) {
                    // A row without an id (the id is missing, null, or past the end of the id
                    // list) does not contradict the saved id.
                    String id = (ids != null && i < ids.size() && ids.get(i) != null) ? ids.get(i) : "";
                    // A same-named row is skipped only when both ids are known and differ. With
                    // saved id "a", a row whose id is "b" is passed over, while the same row with
                    // no id is taken.
                    if (savedId != null && !savedId.isEmpty() && !id.isEmpty() && !savedId.equals(id)) {
                        continue;
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    /** Typed name if set, else the fallback; never null. */
    public static String keepName(String typedName, String fallbackName) {
        // Only null or empty counts as unset, so a typed name made of spaces is kept.
        return (typedName != null && !typedName.isEmpty())
            ? typedName
            : (fallbackName == null ? "" : fallbackName);
    }

    /** Row title: computer name, else address, else a generic label. */
    public static String rowLabel(String name, String address, int total) {
        if (name != null && !name.isEmpty()) {
            // The address is appended only when more than one row is listed, to tell same-named
            // computers apart. Name "lab" with address "x" gives "lab (x)" for a total of 2 and
            // "lab" for a total of 1.
            return (total > 1 && address != null && !address.isEmpty())
                ? name + " (" + address + ")"
                : name;
        }
        if (address != null && !address.isEmpty()) return address;
        return "Computer";
    }

    /** Index the chooser should pre-select, or -1. One computer preselects; several need a tap. */
    public static int preselect(List<String> addresses, String savedAddress) {
        if (addresses == null || addresses.isEmpty()) return -1;
        // A single computer is pre-selected even when it is not the saved one.
        if (addresses.size() == 1) return 0;
        if (savedAddress == null) return -1;
        // indexOf compares with equals and returns -1 when the saved address is not listed.
        return addresses.indexOf(savedAddress);
    }

    /** Whether the text looks like a computer name or an IPv4 address. */
    public static boolean validComputer(String text) {
        if (text == null) return false;
        String value = text.trim();
        // Input is trimmed first, so only inner spaces, blank input or more than 64 characters are
        // refused here.
        if (value.isEmpty() || value.length() > 64 || value.indexOf(' ') >= 0) return false;
        // A valid IPv4 address is accepted before the character check runs.
        if (validIp(value)) return true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '-' && c != '.' && c != '_') return false;
        }
        // At this point every character is a letter, digit, '-', '.' or '_'. A one-letter name
        // such as "a" is refused, while "ab" passes.
        return value.indexOf('.') >= 0 || value.length() >= 2;
    }

    /** Dotted IPv4 address: four decimal parts 0-255 without leading zeros. */
    public static boolean validIp(String text) {
        if (text == null) return false;
        // The -1 limit keeps trailing empty parts. "1.2.3.4." therefore splits into five parts and
        // is refused, instead of being read as four.
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length != 4) return false;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) return false;
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (c < '0' || c > '9') return false;
            }
            // A leading zero is refused, so "01" fails while "0" passes. Limiting parts to three
            // digits keeps parseInt in range, and "256" fails the range check below.
            if (part.length() > 1 && part.charAt(0) == '0') return false;
            if (Integer.parseInt(part) > 255) return false;
        }
        return true;
    }

    /**
     * Address field after one key: backspace removes the last character; digits
     * and at most three non-adjacent dots are added up to 15 characters.
     */
    public static String typeIp(String current, char key) {
        String text = current == null ? "" : current;
        if (key == '\b') {
            // Backspace is handled before the length cap, so a full field can still shrink; on an
            // empty field it changes nothing.
            return text.isEmpty() ? text : text.substring(0, text.length() - 1);
        }
        // 15 characters is the length of the longest dotted IPv4 text, four three-digit parts and
        // three dots.
        if (text.length() >= 15) return text;
        if (key == '.') {
            // A dot cannot start the field or follow another dot, which keeps dots non-adjacent.
            if (text.isEmpty() || text.endsWith(".")) return text;
            int dots = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '.') dots++;
            }
            return dots < 3 ? text + key : text;
        }
        // Part values are not limited while typing, so "999" can be entered; validIp decides
        // later. Letters and other keys are ignored.
        if (key >= '0' && key <= '9') return text + key;
        return text;
    }

    /** Code field after one key: backspace removes, digits are added up to the code length. */
    public static String typeCode(String current, char key) {
        String text = current == null ? "" : current;
        if (key == '\b') {
            return text.isEmpty() ? text : text.substring(0, text.length() - 1);
        }
        // A seventh digit and any non-digit key are ignored, so the field never exceeds
        // CODE_LENGTH digits.
        if (key >= '0' && key <= '9' && text.length() < CODE_LENGTH) return text + key;
        return text;
    }

    /** Whether the code has exactly the full number of digits. */
    public static boolean codeComplete(String code) {
        // Length is checked first, so a partial code never reaches the digit loop.
        if (code == null || code.length() != CODE_LENGTH) return false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /** Generic heading for the code screen. */
    public static String codeHeading() {
        return "Enter the code shown in Simulation Instruments.";
    }

    /** Progress line while asking the computer to connect. */
    public static String asking(String computerName) {
        return "Asking " + ((computerName == null || computerName.isEmpty()) ? "Simulation Instruments" : computerName)
            + "… Enter the code when Simulation Instruments shows it. That can take a few seconds.";
    }

    /** Shown while waiting for the computer to allow the connection. */
    public static String waitingForAllow() {
        return "Waiting for Simulation Instruments to allow the connection…";
    }

    /** Same, followed by the remaining time as m:ss (negative counts as 0). */
    public static String waitingForAllow(int secondsLeft) {
        int sec = Math.max(0, secondsLeft);
        // 125 seconds gives "2:05", and -3 shows "0:00".
        return waitingForAllow() + " " + (sec / 60) + ":" + String.format(Locale.ROOT, "%02d", sec % 60);
    }

    public static String panelDisplayStopped() {
        return "The panel display stopped.";
    }

    public static String waitingForPanelDisplay() {
        return "Connected. Waiting for the panel display…";
    }

    /** Warning that there is no software video decoder to fall back on. */
    public static String noSoftwareDecoder(Device device) {
        // A null device reads as a tablet, as in notVisible, refusal and hint.
        Device resolved = device == null ? Device.TABLET : device;
        return "This " + resolved.noun() + " can't decode video in software. If its hardware"
            + " decoder fails, the panel display stays black.";
    }

    public static String notVisible(Device device, String errorText) {
        Device resolved = device == null ? Device.TABLET : device;
        return "This " + resolved.noun() + " can't be seen on the network: "
            + (errorText == null ? "" : errorText);
    }

    /** Ask for the battery-optimization exemption only when restricted, not declined and not exempt. */
    public static boolean askBattery(boolean restricted, boolean declinedBefore, boolean exempt) {
        return restricted && !declinedBefore && !exempt;
    }

    /** Permission prompts are never shown during pairing. */
    public static boolean askDuringPairing() {
        return false;
    }

    /**
     * Ask for notification permission when it is needed and not granted yet,
     * unless it was declined before or already requested this launch.
     */
    public static boolean askNotifications(boolean needsPermission, boolean notGranted,
                                            boolean declinedBefore, boolean requestedThisLaunch) {
        return needsPermission && notGranted && !declinedBefore && !requestedThisLaunch;
    }

    /** "This tablet/phone couldn't save its pairing key." */
    public static String keyStorageError(Device device) {
        return "This " + device.noun() + " couldn't save its pairing key.";
    }

    public static String keyStorageError() {
        return keyStorageError(Device.TABLET);
    }

    /** Same text as {@link #notAnswering}. */
    public static String unreachable(String computerName) {
        return notAnswering(computerName);
    }

    public static String notFound(String computerName) {
        return computerName == null || computerName.isEmpty()
            ? "Couldn't find the computer on this network."
            : "Couldn't find " + computerName + " on this network.";
    }

    public static String notAnswering(String computerName) {
        if (computerName == null || computerName.isEmpty()) {
            return "Simulation Instruments isn't responding. Make sure it's running and on the same network.";
        }
        return computerName + " isn't responding. Make sure Simulation Instruments is running there and it's on the same network.";
    }

    public static String localNetworkDenied() {
        return "Simulation Panel needs Local Network access. Turn it on in Settings.";
    }

    public static String hintForNotFound() {
        return "Make sure Simulation Instruments is running, then try again or enter the computer's address.";
    }

    public static String hintForNotAnswering() {
        return "Open Simulation Instruments on that computer, then try again.";
    }

    public static String hintForLocalNetwork() {
        return "Turn on local network access for Simulation Panel in Settings.";
    }

    public static String hintForKeyStorage(Device device) {
        return "Try again. If it keeps failing, restart this "
            + device.noun() + ".";
    }

    /** Message for a refused connection, by control word and reason. */
    public static String refusal(String computerName, String control, String reason, Device device) {
        Device resolved = device == null ? Device.TABLET : device;
        String name = computerName == null ? "" : computerName;
        // The checks run in order and the first match wins. The specific deny reasons must
        // therefore stay ahead of the catch-all deny branch further down.
        if ("deny".equals(control) && "denied".equals(reason)) {
            return name + " did not allow this " + resolved.noun() + ".";
        }
        if ("deny".equals(control) && "timeout".equals(reason)) {
            return "The pairing request timed out. Try again.";
        }
        if ("allow-timeout".equals(control)) {
            return "The pairing request timed out. Try again.";
        }
        // busy is recognized both as its own control word and as a deny reason.
        if ("busy".equals(control) || ("deny".equals(control) && "busy".equals(reason))) {
            return name + " is already connected to another device.";
        }
        if ("deny".equals(control)
            && ("expired".equals(reason) || "used".equals(reason)
                || "mismatch".equals(reason) || "badcode".equals(reason)
                || "attempts".equals(reason))) {
            // Code problems get their text from StreamLines.denyText with the reason alone. The
            // remaining deny reasons use the overload that also takes the device.
            return StreamLines.denyText(reason);
        }
        if ("deny".equals(control) && "limit".equals(reason)) {
            return "Simulation Instruments already has 4 devices connected. Disconnect one to add this "
                + resolved.noun() + ".";
        }
        if ("deny".equals(control) && ("nopanel".equals(reason) || "studio".equals(reason))) {
            return "Open a panel in Simulation Instruments first, then connect this "
                + resolved.noun() + ".";
        }
        // Any other deny reason, including null, falls through to StreamLines with the resolved
        // device.
        if ("deny".equals(control)) {
            return StreamLines.denyText(reason, resolved);
        }
        // Reached for any control word not handled above, including null.
        return name + " did not accept the connection.";
    }

    public static String refusal(String computerName, String control, String reason) {
        return refusal(computerName, control, reason, Device.TABLET);
    }

    /** Inline recovery guidance for a shown failure. */
    public static String hint(String control, String reason, Device device) {
        Device resolved = device == null ? Device.TABLET : device;
        // Only deny gets reason-specific hints. Every other control word, and any unlisted reason,
        // gets the same generic line.
        if ("deny".equals(control)) {
            if ("expired".equals(reason) || "used".equals(reason) || "mismatch".equals(reason)
                || "badcode".equals(reason) || "attempts".equals(reason)) {
                return "If the code expired, click New code in Simulation Instruments and try again.";
            } else if ("limit".equals(reason)) {
                return "Disconnect a device in Simulation Instruments, then try again.";
            } else if ("nopanel".equals(reason) || "studio".equals(reason)) {
                return "In Simulation Instruments, open the panel, then tap Connect here.";
            } else if ("encoder".equals(reason) || "nostart".equals(reason)) {
                return "Check the message in Simulation Instruments, then try again.";
            }
            return "Try again, or choose the computer from the list.";
        }
        return "Try again, or choose the computer from the list.";
    }

    public static String hint(String control, String reason) {
        return hint(control, reason, Device.TABLET);
    }

    /** Whether the code should be entered again for a control result. */
    public static boolean retryCode(String control, String reason) {
        // Only mismatch and badcode send the user back to the code field. expired, used and
        // attempts share the code text in refusal but do not count as a retry here.
        return "deny".equals(control)
            && ("mismatch".equals(reason) || "badcode".equals(reason));
    }

    /** Success toast. */
    public static String connectedToast(String computerName) {
        return "Connected to " + computerName;
    }
}
