package org.dormetro.nwv;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Reads the host's answer to the viewer's hello with a bounded wait.
 * On timeout, or on any answer other than OK, the socket is closed.
 *
 * The reply line is read through the reader the caller passes in, which
 * should be the one reader used for the connection's whole life, since
 * anything the host sends after the reply may already sit in its buffer.
 */
public final class StreamHandshake {
    public static final int CONNECT_TIMEOUT_MS = 5000;
    /** How long to wait for the host's reply by default. */
    public static final int ALLOW_TIMEOUT_MS = 130000;

    public static final class Outcome {
        /** ok, deny, busy, reject, or allow-timeout. */
        public final String status;
        /** Reason given with a rejected reply; empty otherwise. */
        public final String reason;
        /** True only for OK with the socket still open. */
        public final boolean open;
        /** The socket's read timeout read back after an OK reply; 0 otherwise. */
        public final int soTimeout;

        public Outcome(String status, boolean open, int soTimeout) {
            this(status, "", open, soTimeout);
        }
        public Outcome(String status, String reason, boolean open, int soTimeout) {
            this.status = status;
            this.reason = reason == null ? "" : reason;
            this.open = open;
            this.soTimeout = soTimeout;
        }
    }

    private StreamHandshake() { }

    /**
     * Read the host's hello line and interpret it, applying the bounded
     * timeout first. On anything other than OK the socket is closed here.
     */
    public static Outcome readHello(Socket socket, BufferedReader in) throws IOException {
        return readHello(socket, in, ALLOW_TIMEOUT_MS);
    }

    /** As above, with the wait for the reply given in milliseconds. */
    public static Outcome readHello(Socket socket, BufferedReader in, int allowTimeoutMs)
            throws IOException {
        // The timeout is set before the read so that readLine cannot block for longer than
        // allowTimeoutMs.
        socket.setSoTimeout(allowTimeoutMs);
        String line;
        try {
            line = in.readLine();
        } catch (SocketTimeoutException timedOut) {
            // On timeout the socket is closed and the outcome reports it as not open.
            socket.close();
            return new Outcome("allow-timeout", false, 0);
        } catch (IOException dropped) {
            // Other read errors also close the socket, and are then rethrown so the caller sees
            // the cause.
            socket.close();
            throw dropped;
        }
        StreamLines.Hello hello = StreamLines.helloReply(line);
        if (hello != StreamLines.Hello.OK) {
            socket.close();
            String status;
            // Any reply that is neither DENY nor BUSY is reported as reject.
            if (hello == StreamLines.Hello.DENY) status = "deny";
            else if (hello == StreamLines.Hello.BUSY) status = "busy";
            else status = "reject";
            // The reason is taken from the reply line for every status, including deny and busy.
            return new Outcome(status, StreamLines.denyReason(line), false, 0);
        }
        // Reply received: drop the bounded read timeout for the rest of the session.
        socket.setSoTimeout(0);
        // open and soTimeout are read back from the socket rather than assumed, so an OK reply on
        // a socket already closed reports not open.
        return new Outcome("ok", !socket.isClosed(), socket.getSoTimeout());
    }
}
