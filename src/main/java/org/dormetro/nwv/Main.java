/*
 * The app's start. It shows one status line, starts the wake listener and takes a computer's
 * request, either offered by PanelListenService while this activity is resumed or delivered as
 * extras by the wake notification. Taking a request connects to the computer off the UI thread,
 * sends the viewer's hello and reads the reply through the connection's one reader; an allowed
 * computer is then trusted, so its later wake requests raise a notification.
 */
package org.dormetro.nwv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowInsets;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class Main extends Activity {

    /** The Main in the foreground, or null; written on the UI thread, read by the listener. */
    private static volatile Main resumed;

    TextView status;
    /** Whether a connection is being made; permission prompts wait until it is done. */
    private volatile boolean connecting;
    private boolean askedNotifications;

    /** Whether a Main is resumed and so takes wake requests itself. */
    public static boolean acceptsForegroundWake() {
        return resumed != null;
    }

    /** Hands the request to the resumed Main on its UI thread; false when none is resumed. */
    public static boolean offerWake(String host, WakeWire.Request request, boolean trusted) {
        Main main = resumed;
        if (main == null) return false;
        main.runOnUiThread(() -> main.take(host, request.port, request.name));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        status.setPadding(pad, pad, pad, pad);
        status.setTextSize(20);
        status.setText("Ready for Simulation Instruments");
        setContentView(status);
        PanelListenService.start(this);
        takeExtras(getIntent());
        askNotifications();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = this;
    }

    @Override
    protected void onPause() {
        if (resumed == this) resumed = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // A refusal is remembered, so the prompt does not come back at the next launch.
        if (results.length > 0 && results[0] != PackageManager.PERMISSION_GRANTED) {
            getSharedPreferences(PanelListenService.PREFS, MODE_PRIVATE).edit()
                .putBoolean(ConnectFlow.PREF_NOTIFY_DECLINED, true).apply();
        }
    }

    private void askNotifications() {
        if (connecting && !ConnectFlow.askDuringPairing()) return;
        boolean needs = Build.VERSION.SDK_INT >= 33;
        if (ConnectFlow.askNotifications(needs,
                needs && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED,
                getSharedPreferences(PanelListenService.PREFS, MODE_PRIVATE)
                    .getBoolean(ConnectFlow.PREF_NOTIFY_DECLINED, false),
                askedNotifications)) {
            askedNotifications = true;
            requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
    }

    private void takeExtras(Intent intent) {
        String host = intent == null ? null : intent.getStringExtra(PanelListenService.EXTRA_HOST);
        if (host == null) return;
        take(host, intent.getIntExtra(PanelListenService.EXTRA_PORT, 0),
            intent.getStringExtra(PanelListenService.EXTRA_NAME));
    }

    /** Connects to the computer that asked; runs on the UI thread, the connection off it. */
    void take(String host, int port, String name) {
        connecting = true;
        status.setText(ConnectFlow.waitingForAllow());
        String hello = StreamLines.PROTOCOL + " HELLO name=" + DeviceModel.friendlyName(
            Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME),
            Build.MODEL, Build.PRODUCT, Build.MANUFACTURER) + " " + screenTokens() + "\n";
        new Thread(() -> connect(host, port, name, hello), "panel-connect").start();
    }

    private void connect(String host, int port, String name, String hello) {
        Socket socket = new Socket();
        BufferedReader in;
        StreamHandshake.Outcome outcome;
        try {
            socket.connect(new InetSocketAddress(host, port), StreamHandshake.CONNECT_TIMEOUT_MS);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            out.write(hello.getBytes(StandardCharsets.UTF_8));
            out.flush();
            outcome = StreamHandshake.readHello(socket, in);
        } catch (IOException failed) {
            close(socket);
            show(ConnectFlow.notAnswering(name) + "\n" + ConnectFlow.hintForNotAnswering());
            return;
        }
        if (!"ok".equals(outcome.status)) {
            show(ConnectFlow.refusal(name, outcome.status, outcome.reason) + "\n"
                + ConnectFlow.hint(outcome.status, outcome.reason));
            return;
        }
        runOnUiThread(() -> {
            Toast.makeText(this, ConnectFlow.connectedToast(name), Toast.LENGTH_SHORT).show();
            status.setText(ConnectFlow.waitingForPanelDisplay());
            // The stored set must not be changed, so a new one is written.
            Set<String> names = new HashSet<>(PanelListenService.trusted(this));
            names.add(name);
            getSharedPreferences(PanelListenService.PREFS, MODE_PRIVATE).edit()
                .putStringSet(PanelListenService.TRUSTED, names).apply();
        });
        try {
            while (in.readLine() != null) {
                // The panel display itself is not drawn here; the connection is held until the host
                // closes it.
            }
        } catch (IOException dropped) {
            // A dropped connection ends the display like a close.
        }
        close(socket);
        show(ConnectFlow.panelDisplayStopped());
    }

    private void show(String text) {
        runOnUiThread(() -> {
            connecting = false;
            status.setText(text);
        });
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // Nothing more to release.
        }
    }

    /** The screen as it is and the decoder limit, as ScreenReport words them. */
    private String screenTokens() {
        Display display = getWindowManager().getDefaultDisplay();
        Point usable = new Point();
        Point physical = new Point();
        display.getSize(usable);
        display.getRealSize(physical);
        WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
        DecoderLimit.Box limit = decoderLimit();
        return ScreenReport.tokens(usable.x, usable.y, physical.x, physical.y,
            display.getRotation() * 90, getResources().getDisplayMetrics().density,
            insets == null ? 0 : insets.getSystemWindowInsetLeft(),
            insets == null ? 0 : insets.getSystemWindowInsetTop(),
            insets == null ? 0 : insets.getSystemWindowInsetRight(),
            insets == null ? 0 : insets.getSystemWindowInsetBottom(),
            limit == null ? 0 : limit.longSide, limit == null ? 0 : limit.shortSide,
            limit == null ? 0 : limit.frameRate);
    }

    /** The largest size any AVC decoder here handles at the stream rate, or null. */
    static DecoderLimit.Box decoderLimit() {
        DecoderLimit.Box best = null;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    best = DecoderLimit.larger(best, DecoderLimit.measure(
                        new CodecProbe(info.getCapabilitiesForType(type).getVideoCapabilities()),
                        DecoderLimit.STREAM_FPS));
                }
            }
        }
        return best;
    }

    /** DecoderLimit's questions, answered by a decoder's video capabilities. */
    static final class CodecProbe implements DecoderLimit.Probe {
        private final MediaCodecInfo.VideoCapabilities caps;

        CodecProbe(MediaCodecInfo.VideoCapabilities caps) {
            this.caps = caps;
        }

        @Override public int widthAlignment() { return caps.getWidthAlignment(); }
        @Override public int heightAlignment() { return caps.getHeightAlignment(); }
        @Override public int maxWidth() { return caps.getSupportedWidths().getUpper(); }
        @Override public int maxHeight() { return caps.getSupportedHeights().getUpper(); }

        @Override public int maxWidthFor(int height) {
            // The capability queries throw for a side the decoder does not support; 0 means unknown.
            try { return caps.getSupportedWidthsFor(height).getUpper(); }
            catch (IllegalArgumentException unsupported) { return 0; }
        }

        @Override public int maxHeightFor(int width) {
            try { return caps.getSupportedHeightsFor(width).getUpper(); }
            catch (IllegalArgumentException unsupported) { return 0; }
        }

        @Override public boolean sizeAndRate(int width, int height, double fps) {
            return caps.areSizeAndRateSupported(width, height, fps);
        }
    }
}
