/*
 * Runs the app under Robolectric for a set time and prints to standard output what a user would
 * see. Main is set up first. The service it asked to start is then built from that recorded intent
 * and given a start command, so the listener runs as it would on a device. A polling loop then
 * drives the main looper every 50 ms and prints the status text, the latest toast or a
 * notification only when it has not been seen before.
 */
package org.dormetro.nwv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android would, for -Dseconds (60 by default), and prints
 * each new status line, toast and notification. Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // Robolectric only records the intent passed to startService, so the service is created
        // and started here by hand.
        Robolectric.buildService(PanelListenService.class, shadowOf(main.get()).getNextStartedService())
            .create().startCommand(0, 1);
        NotificationManager manager = main.get().getSystemService(NotificationManager.class);
        Set<Notification> shown = new HashSet<>();
        String status = "";
        int toasts = 0;
        // The seconds system property sets the run time; with -Dseconds=5 the loop ends 5000 ms
        // after this line.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 60);
        System.out.println("Simulation Panel is running on port 9743");
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (!status.equals(main.get().status.getText().toString())) {
                status = main.get().status.getText().toString();
                System.out.println("status: " + status);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Notification note : shadowOf(manager).getAllNotifications()) {
                if (shown.add(note)) {
                    System.out.println("notification: " + note.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + note.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
        }
    }
}
