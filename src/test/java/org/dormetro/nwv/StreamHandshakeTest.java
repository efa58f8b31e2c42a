/*
 * Checks how the viewer reads the computer's one-line stream answer. The helper plays the computer
 * with a loopback server socket, writes the reply and has readHello read it with a 300 ms timeout.
 * The tests check the outcome's status, reason, open flag and socket timeout, and whether the
 * viewer socket was closed. helloReply and the refusal texts are checked directly.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StreamHandshakeTest {

    /** Connects to a host that answers with reply (none when null) and reads the answer. */
    private static StreamHandshake.Outcome answered(String reply, Socket[] viewer) throws Exception {
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), host.getLocalPort());
            // The viewer socket goes out through the array so the caller can check or close it
            // after the server sockets are closed.
            viewer[0] = socket;
            try (Socket side = host.accept()) {
                // With no reply, the read runs into the 300 ms timeout.
                if (reply != null) side.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                return StreamHandshake.readHello(socket, new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)), 300);
            }
        }
    }

    @Test
    public void okLeavesTheSocketOpenWithoutTimeout() throws Exception {
        Socket[] viewer = new Socket[1];
        // readHello accepts spaces around the reply, though helloReply below rejects a doubled
        // inner space.
        StreamHandshake.Outcome outcome = answered(" SIS-STREAM/1 OK ", viewer);
        assertEquals("ok", outcome.status);
        assertTrue(outcome.open);
        // After OK the read timeout is cleared to 0, so a quiet stream is not cut off.
        assertEquals(0, outcome.soTimeout);
        assertFalse(viewer[0].isClosed());
        viewer[0].close();
    }

    @Test
    public void refusalsCloseTheSocket() throws Exception {
        Socket[] viewer = new Socket[1];
        StreamHandshake.Outcome deny = answered("SIS-STREAM/1 DENY reason=expired", viewer);
        assertEquals("deny", deny.status);
        assertEquals("expired", deny.reason);
        assertFalse(deny.open);
        assertTrue(viewer[0].isClosed());

        StreamHandshake.Outcome busy = answered("SIS-STREAM/1 BUSY", viewer);
        assertEquals("busy", busy.status);
        assertEquals("", busy.reason);
        // An unknown word becomes reject, and no reply at all becomes allow-timeout; the socket
        // from the last call is closed.
        assertEquals("reject", answered("SIS-STREAM/1 MAYBE", viewer).status);
        assertEquals("allow-timeout", answered(null, viewer).status);
        assertTrue(viewer[0].isClosed());
    }

    @Test
    public void helloReplyIsStrict() {
        assertNull(StreamLines.helloReply(null));
        assertNull(StreamLines.helloReply("SIS-STREAM/1  OK"));
        assertNull(StreamLines.helloReply("SIS-STREAM/1 OK please"));
        assertNull(StreamLines.helloReply("SIS-STREAM/2 OK"));
        // BUSY accepts a reason token, while OK followed by any extra word is refused.
        assertEquals(StreamLines.Hello.BUSY, StreamLines.helloReply("SIS-STREAM/1 BUSY reason=panel"));
    }

    @Test
    public void refusalTextsFollowTheReason() {
        assertEquals(StreamLines.denyText("mismatch"), ConnectFlow.refusal("Lab", "deny", "mismatch"));
        assertTrue(ConnectFlow.hint("deny", "mismatch").contains("New code"));
        assertTrue(ConnectFlow.retryCode("deny", "mismatch"));

        // The refusal that takes a device kind names it in the deny text; with no device, the text
        // names a tablet.
        String encoder = ConnectFlow.refusal("Lab", "deny", "encoder", ConnectFlow.Device.PHONE);
        assertEquals(StreamLines.denyText("encoder", ConnectFlow.Device.PHONE), encoder);
        assertTrue(encoder, encoder.contains("phone"));
        assertEquals("Check the message in Simulation Instruments, then try again.",
            ConnectFlow.hint("deny", "encoder"));
        assertFalse(ConnectFlow.retryCode("deny", "encoder"));
        assertTrue(StreamLines.denyText(null, null).contains("tablet"));
    }
}
