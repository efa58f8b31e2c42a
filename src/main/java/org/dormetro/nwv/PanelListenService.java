/*
 * Android foreground service that keeps a low-importance ongoing notification up and runs a daemon
 * thread receiving UDP datagrams on port 9743. Each datagram is parsed by WakeWire. A parsed
 * request that WakeWire.accepts approves, or any request while Main accepts foreground wakes, is
 * answered with a fixed OK reply and passed to showWake. showWake first offers the request to the
 * running app through Main.offerWake; otherwise, for an approved sender, it posts a heads-up
 * notification that opens Main with the sender's host, port and name as extras. The running flag
 * and the socket field are shared by the service callbacks and the listener thread.
 */
package org.dormetro.nwv;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

/**
 * Foreground service that keeps a "ready" notification up and listens on a
 * UDP port for wake requests from a computer (see {@link WakeWire}).
 */
public final class PanelListenService extends Service {

    /**
     * Preferences file and key of the string set that trusted() reads and WakeWire.accepts
     * receives.
     */
    static final String PREFS = "sis-view";
    static final String TRUSTED = "trusted-names";
    static final String READY_CHANNEL = "panel-ready";
    static final String WAKE_CHANNEL = "panel-wake";
    /**
     * Separate ids, so posting or cancelling the wake notification leaves the foreground
     * notification alone.
     */
    static final int READY_ID = 41;
    static final int WAKE_ID = 42;

    public static final String EXTRA_HOST = "wake-host";
    public static final String EXTRA_PORT = "wake-port";
    public static final String EXTRA_NAME = "wake-name";

    /**
     * Set by onStartCommand, and cleared by onDestroy or by the listener when binding fails. It is
     * volatile so the receive loop sees the change on its next pass.
     */
    private volatile boolean running;
    private DatagramSocket socket;

    /** Starts the listener as a foreground service. */
    public static void start(Context context) {
        // startForegroundService obliges the service to call startForeground shortly after it
        // starts, which onStartCommand does through showReady.
        context.startForegroundService(new Intent(context, PanelListenService.class));
    }

    /** Whether any computer has been trusted here. */
    public static boolean hasTrusted(Context context) {
        Set<String> trusted = trusted(context);
        return trusted != null && !trusted.isEmpty();
    }

    /**
     * A missing key yields an empty set. The returned set comes from SharedPreferences and must
     * not be modified.
     */
    static Set<String> trusted(Context context) {
        Set<String> stored = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet(TRUSTED, Collections.emptySet());
        return stored == null ? Collections.emptySet() : stored;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // showReady runs on every start command, so each startForegroundService call is followed
        // by startForeground. The running check keeps a repeated start from spawning a second
        // listener.
        showReady();
        if (!running) {
            running = true;
            Thread listener = new Thread(this::listen, "panel-wake");
            listener.setDaemon(true);
            listener.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Closing the socket makes a blocked receive throw; with running false, the loop then
        // exits.
        DatagramSocket open = socket;
        socket = null;
        if (open != null) {
            open.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }

    void showReady() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Quiet channel for the persistent notification, separate so it can
            // be silenced without losing the wake prompt.
            NotificationChannel ready = new NotificationChannel(
                READY_CHANNEL, "Ready for a panel", NotificationManager.IMPORTANCE_LOW);
            ready.setDescription("Shown while this tablet can receive a panel.");
            ready.setShowBadge(false);
            // Re-creating an existing channel keeps the importance and settings it already has, so
            // running this on every start only updates its name and description.
            manager.createNotificationChannel(ready);

            // High importance so a connect request shows as a heads-up.
            NotificationChannel wake = new NotificationChannel(
                WAKE_CHANNEL, "Connect request", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(wake);
        }

        Notification.Builder builder = new Notification.Builder(this, READY_CHANNEL);
        builder.setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
            .setContentTitle("Ready for Simulation Instruments")
            .setContentText("This tablet can show a panel when the computer asks.")
            .setOngoing(true)
            .setOnlyAlertOnce(true);
        Notification note = builder.build();
        // The foreground-service type argument exists from API 29; this service passes the
        // connected-device type there.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(READY_ID, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(READY_ID, note);
        }
    }

    void listen() {
        DatagramSocket open;
        try {
            // setReuseAddress only takes effect before binding, hence the unbound constructor and
            // the explicit bind afterwards.
            open = new DatagramSocket(null);
            open.setReuseAddress(true);
            open.bind(new InetSocketAddress(9743));
            // The one-second timeout makes receive return regularly, so the loop notices when
            // running turns false.
            open.setSoTimeout(1000);
        } catch (Exception e) {
            // The port is not available: give up and stop the service.
            running = false;
            stopSelf();
            return;
        }
        socket = open;

        // One buffer serves every packet; datagrams longer than 512 bytes are truncated to it.
        byte[] buffer = new byte[512];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                open.receive(packet);
            } catch (Exception e) {
                continue; // timeout or closed: re-check running and loop
            }

            // Decoding uses the packet's offset and length, so bytes left over from a longer
            // earlier datagram are never read.
            WakeWire.Request request = WakeWire.parse(new String(
                packet.getData(), packet.getOffset(), packet.getLength(),
                StandardCharsets.US_ASCII));
            if (request == null) {
                continue;
            }
            // The sender's numeric address, or an empty string when there is none, is used both
            // for the check and for the notification extras.
            String host = packet.getAddress() == null
                ? "" : packet.getAddress().getHostAddress();
            // The stored set is read again for each request, so a name added while listening
            // counts at once.
            boolean trusted = WakeWire.accepts(request.name, host, trusted(this));
            // Requests from untrusted senders are answered only while the app
            // accepts wakes in the foreground.
            if (!trusted && !Main.acceptsForegroundWake()) {
                continue;
            }

            // Confirm the request to the sender, then show it.
            byte[] reply = "SIS-WAKE/1 OK".getBytes(StandardCharsets.US_ASCII);
            // The reply goes back to the sender's address and source port.
            try {
                open.send(new DatagramPacket(reply, reply.length,
                    packet.getAddress(), packet.getPort()));
            } catch (Exception ignored) {
                // A lost confirmation does not stop the request from being shown.
            }

            showWake(host, request, trusted);
        }
        // Reached only after running turns false. Closing a socket that onDestroy already closed
        // has no further effect.
        open.close();
    }

    /** Withdraw the wake notification. */
    public static void clearWake(Context context) {
        // A null context does nothing.
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(WAKE_ID);
        }
    }

    void showWake(String host, WakeWire.Request request, boolean trusted) {
        // While the app is open it takes the request itself and any wake
        // notification is withdrawn.
        if (Main.offerWake(host, request, trusted)) {
            clearWake(this);
            return;
        }
        if (!trusted) {
            // Untrusted senders get no notification.
            return;
        }

        // CLEAR_TOP with SINGLE_TOP brings an existing Main to the front and delivers the extras
        // to it instead of stacking a new one. NEW_TASK is needed to start an activity from a
        // service context.
        Intent intent = new Intent(this, Main.class);
        intent.putExtra(EXTRA_HOST, host);
        intent.putExtra(EXTRA_PORT, request.port);
        intent.putExtra(EXTRA_NAME, request.name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent open;
        // From API 35 on, the intent's creator explicitly allows the activity it opens to start
        // from the background.
        if (Build.VERSION.SDK_INT >= 35) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setPendingIntentCreatorBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            // Request code WAKE_ID with FLAG_UPDATE_CURRENT replaces the extras of any earlier
            // wake intent, so the notification opens the latest sender. FLAG_IMMUTABLE stops
            // whoever fires the intent from changing them.
            open = PendingIntent.getActivity(this, WAKE_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                options.toBundle());
        } else {
            open = PendingIntent.getActivity(this, WAKE_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        Notification.Builder builder = new Notification.Builder(this, WAKE_CHANNEL);
        // Auto-cancel removes the notification when it is tapped; clearWake removes it when the
        // app takes the request itself.
        builder.setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentTitle("Simulation Instruments")
            .setContentText("Simulation Instruments wants to connect.")
            .setContentIntent(open)
            .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Reusing WAKE_ID replaces any earlier wake notification instead of adding another
            // one.
            manager.notify(WAKE_ID, builder.build());
        }
    }
}
