/*
 * Tests Main against a small computer run in the same process. A loopback server socket on its own
 * thread reads the app's one-line hello, keeps it and writes a chosen answer. Each test resumes a
 * Main and points it at that server by a wake offer, a direct take call or a new intent. It then
 * drives the main looper through waitFor until the status text reaches the expected message. The
 * After method closes the server and pauses Main.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.jalsario.panel.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    static final String LOOPBACK = InetAddress.getLoopbackAddress().getHostAddress();

    private ServerSocket server;
    private Socket client;
    /**
     * Written by the server thread and read by the test thread, hence volatile; it stays null if
     * no hello arrived.
     */
    private volatile String hello;
    private ActivityController<Main> controller;

    /** Runs the main looper until done holds, for ten seconds at the most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The ten-second limit only ends the wait; the assertion the caller makes afterwards
        // reports the failure with the actual status.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Idling the main looper runs the callbacks posted to the main thread, so status and
            // toast updates made there become visible.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A computer that reads one hello and answers it; an OK connection stays open. */
    private int computer(String answer) throws Exception {
        // Port 0 picks a free port, and backlog 1 allows a single pending connection, on loopback
        // only.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                Socket socket = client = server.accept();
                hello = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
                OutputStream out = socket.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                // Answers other than OK close the socket. An OK socket stays open in client, so a
                // test can later close it to end the stream.
                if (!answer.endsWith("OK")) socket.close();
            } catch (Exception ignored) {
                // The test sees what was not done.
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    @After
    public void closeComputerAndMain() throws Exception {
        if (server != null) server.close();
        // A Main left resumed would take the wake requests of later tests.
        if (controller != null) controller.pause();
    }

    private Main resumedMain() {
        controller = Robolectric.buildActivity(Main.class).setup();
        return controller.get();
    }

    @Test
    public void opensWithStatusAndStartsTheListener() {
        Main main = resumedMain();
        assertEquals("Simulation Panel", main.getString(R.string.app_name));
        assertEquals(R.style.Theme_SimulationPanel, main.getApplicationInfo().theme);
        assertTrue(main.getActionBar().isShowing());
        assertEquals("Ready for Simulation Instruments", main.status.getText().toString());
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(PanelListenService.class.getName(), started.getComponent().getClassName());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(Main.acceptsForegroundWake());
    }

    @Test
    public void offeredRequestAnsweredOkConnectsAndTrusts() throws Exception {
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel4;
        // A single AVC decoder at 1920x1080, High profile, level 4, is registered so the hello can
        // report dec=1920x1080 fps=30.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
            .setName("c2.test.avc.decoder")
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                .build())
            .build());
        Main main = resumedMain();
        int port = computer("SIS-STREAM/1 OK");
        // With Main resumed, offerWake returns true and Main connects to the given loopback port.
        assertTrue(Main.offerWake(LOOPBACK, new WakeWire.Request("Lab PC", port), false));
        waitFor(() -> ConnectFlow.waitingForPanelDisplay().equals(main.status.getText().toString()));
        assertEquals(ConnectFlow.waitingForPanelDisplay(), main.status.getText().toString());
        assertEquals("Connected to Lab PC", ShadowToast.getTextOfLatestToast());
        // An OK answer must add the computer's name to the trusted set that PanelListenService
        // reports.
        assertTrue(PanelListenService.trusted(main).contains("Lab PC"));
        assertTrue(hello, hello.startsWith("SIS-STREAM/1 HELLO name="));
        assertTrue(hello, hello.contains(" usable="));
        assertTrue(hello, hello.endsWith(" dec=1920x1080 fps=30"));

        // Closing the computer's side of the open stream must move the status to the stopped
        // message.
        client.close();
        waitFor(() -> ConnectFlow.panelDisplayStopped().equals(main.status.getText().toString()));
        assertEquals(ConnectFlow.panelDisplayStopped(), main.status.getText().toString());
    }

    @Test
    public void deniedRequestShowsRefusalAndTrustsNothing() throws Exception {
        Main main = resumedMain();
        int port = computer("SIS-STREAM/1 DENY reason=expired");
        // take connects without a wake offer; the DENY reason expired reaches both the refusal
        // line and the hint below it.
        main.take(LOOPBACK, port, "Lab PC");
        String expected = ConnectFlow.refusal("Lab PC", "deny", "expired") + "\n"
            + ConnectFlow.hint("deny", "expired");
        waitFor(() -> expected.equals(main.status.getText().toString()));
        assertEquals(expected, main.status.getText().toString());
        assertFalse(PanelListenService.hasTrusted(main));
    }

    @Test
    public void notificationExtrasReachRunningMain() throws Exception {
        // computer() runs while the intent is built, so the server is listening before Main reads
        // the extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
            .putExtra(PanelListenService.EXTRA_HOST, LOOPBACK)
            .putExtra(PanelListenService.EXTRA_PORT, computer("SIS-STREAM/1 BUSY"))
            .putExtra(PanelListenService.EXTRA_NAME, "Lab PC");
        Main main = resumedMain();
        // newIntent hands the extras to the Main that is already resumed, the same extras the wake
        // notification's intent carries.
        controller.newIntent(intent);
        // BUSY carries no reason, so both texts are built with an empty one.
        String expected = ConnectFlow.refusal("Lab PC", "busy", "") + "\n" + ConnectFlow.hint("busy", "");
        waitFor(() -> expected.equals(main.status.getText().toString()));
        assertEquals(expected, main.status.getText().toString());
    }
}
