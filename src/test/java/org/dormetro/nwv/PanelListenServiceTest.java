/*
 * Drives the UDP wake listener end to end. The test starts PanelListenService, plays a computer on
 * a loopback datagram socket and sends wake lines to port 9743. It checks the ongoing foreground
 * notification, and that a trusted name is answered with OK and turned into a wake notification
 * that opens Main with host, port and name. It also checks that an untrusted name gets no answer
 * and no notification, and that a resumed Main takes the request itself, with no notification
 * posted.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PanelListenServiceTest {

    /** Sends the request to the listener up to tries times; its answer, or null when none came. */
    private static String send(DatagramSocket computer, String request, int tries) throws Exception {
        // Wake lines are sent as US-ASCII, and replies are decoded the same way.
        byte[] data = request.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < tries; i++) {
            computer.send(new DatagramPacket(data, data.length,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 9743)));
            // 64 bytes hold an answer such as SIS-WAKE/1 OK; a longer datagram would be cut to
            // this size.
            DatagramPacket reply = new DatagramPacket(new byte[64], 64);
            try {
                computer.receive(reply);
                return new String(reply.getData(), 0, reply.getLength(), StandardCharsets.US_ASCII);
            } catch (SocketTimeoutException none) {
                // The listener may not be bound yet: try again.
            }
        }
        // null means every try timed out; with the 1000 ms timeout set in the test, each try waits
        // one second.
        return null;
    }

    @Test
    public void listenerAnswersTrustedComputersAndHandsRequestsToMain() throws Exception {
        ServiceController<PanelListenService> controller =
            Robolectric.buildService(PanelListenService.class).create().startCommand(0, 1);
        PanelListenService service = controller.get();
        try (DatagramSocket computer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            assertEquals(PanelListenService.READY_ID, shadowOf(service).getLastForegroundNotificationId());
            Notification note = shadowOf(service).getLastForegroundNotification();
            assertTrue((note.flags & Notification.FLAG_ONGOING_EVENT) != 0);

            // commit writes the trusted set before the first request is sent, so Lab PC counts as
            // trusted for it.
            service.getSharedPreferences(PanelListenService.PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(PanelListenService.TRUSTED, Set.of("Lab PC")).commit();
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            computer.setSoTimeout(1000);
            // Five tries cover the time the listener needs to bind after startCommand.
            assertEquals("SIS-WAKE/1 OK", send(computer, "SIS-WAKE/1 name=Lab PC port=5000", 5));
            MainTest.waitFor(() -> shadowOf(manager).getNotification(PanelListenService.WAKE_ID) != null);
            Intent open = shadowOf(shadowOf(manager).getNotification(PanelListenService.WAKE_ID)
                .contentIntent).getSavedIntent();
            assertEquals(Main.class.getName(), open.getComponent().getClassName());
            assertEquals(MainTest.LOOPBACK, open.getStringExtra(PanelListenService.EXTRA_HOST));
            assertEquals(5000, open.getIntExtra(PanelListenService.EXTRA_PORT, 0));
            assertEquals("Lab PC", open.getStringExtra(PanelListenService.EXTRA_NAME));

            // Clearing notifications makes the next null check refer only to the untrusted
            // request.
            manager.cancelAll();
            // One try is enough here: the listener is already bound, so no answer means the
            // request was ignored.
            assertNull(send(computer, "SIS-WAKE/1 name=Other PC port=5000", 1));
            assertNull(shadowOf(manager).getNotification(PanelListenService.WAKE_ID));

            ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
            String ready = main.get().status.getText().toString();
            assertEquals("SIS-WAKE/1 OK", send(computer, "SIS-WAKE/1 name=Lab PC port=5000", 1));
            // With Main resumed, the request reaches Main directly and changes its status, and no
            // wake notification is posted.
            MainTest.waitFor(() -> !ready.equals(main.get().status.getText().toString()));
            assertNotEquals(ready, main.get().status.getText().toString());
            assertNull(shadowOf(manager).getNotification(PanelListenService.WAKE_ID));
            main.pause();
        } finally {
            // Destroying in finally runs the service teardown even when an assertion fails.
            controller.destroy();
        }
    }
}
