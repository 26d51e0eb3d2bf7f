/*
 * Checks that removing the widget leaves no notification behind. This holds whether the
 * notification was never shown or was shown by the notification switch. Each test starts with one
 * widget added and its service already run.
 */
package pl.raldavo.iphonebattery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RemovalTest {
    private Host host;
    private ShadowNotificationManager notifications;

    @Before
    public void addWidget() {
        host = new Host();
        notifications = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
        host.addWidget();
        host.runServices();
    }

    @Test
    public void removalWithNotificationNeverShown() {
        // Removal must work with no manager obtained yet, and must post nothing.
        BatteryWidget.notificationManager = null; // as in a new process
        host.removeWidget();
        assertEquals(0, notifications.size());
    }

    @Test
    public void removalClearsShownNotification() {
        // The switch is written straight into the preferences, without the activity. The next
        // reading and service run then show one notification.
        host.app.getSharedPreferences(BatteryWidget.PREFS_ACTIVITY, Context.MODE_PRIVATE).edit()
                .putBoolean(BatteryWidget.PREF_NOTI_ON, true).commit();
        host.postBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        host.runServices();
        assertEquals(1, notifications.size());

        // Removal alone must clear the notification, and running any service start it queued must
        // not bring it back.
        host.removeWidget();
        assertEquals(0, notifications.size());
        host.runServices();
        assertEquals(0, notifications.size());
    }
}
