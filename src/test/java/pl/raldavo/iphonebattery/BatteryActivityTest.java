/*
 * Drives BatteryActivity's boxes the way a user would, with Host standing in for the system. Each
 * click saves one switch, and Host.runServices then runs the UpdateService that the click started.
 * The tests check three things: that the notification appears and is cancelled, that the toast
 * appears only for some levels, and that turning off widget text blanks the widget while every box
 * state survives reopening the screen.
 */
package pl.raldavo.iphonebattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.widget.CheckBox;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryActivityTest {
    private Host host;
    private BatteryActivity activity;

    @Before
    public void open() {
        host = new Host();
        // setup runs onCreate, so each box is already bound to its preference before any test
        // clicks it.
        activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
    }

    /**
     * The listener only starts UpdateService, so nothing is redrawn until Host runs the queued
     * start.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        host.runServices();
    }

    @Test
    public void notificationBoxShowsAndCancelsNotification() {
        // The reading is posted first, so the notification has data to show. The plugged value is
        // AC, which is why the expected title ends in "AC".
        host.postBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));

        click(R.id.checkBox1);
        Notification shown = notifications.getNotification(BatteryWidget.NOTIFICATION_ID);
        assertEquals("Battery, Status: AC", Host.text(shown.contentView.apply(host.app, null), R.id.title));

        BatteryWidget.notificationManager = null; // as in a new process
        // The static manager is now null, yet this second click must still cancel the notification
        // shown above.
        click(R.id.checkBox1);
        assertEquals(0, notifications.size());
    }

    @Test
    public void toastOnlyOnMultiplesOfFive() {
        // 57 is not a multiple of five, so turning the toast on shows nothing.
        host.postBattery(57, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        click(R.id.toast_CheckBox);
        assertNull(ShadowToast.getTextOfLatestToast());

        // This new reading, with no click at all, is enough. Running the queued service toasts
        // "45%", since 45 is a multiple of five.
        host.postBattery(45, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        host.runServices();
        assertEquals("45%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetTextOffAndSavedStatesOnReopen() {
        host.addWidget();
        click(R.id.onWidgetText);
        // Changing another switch afterwards must not bring the widget text back, which stays at
        // two spaces.
        click(R.id.toast_CheckBox);
        assertEquals("  ", Host.text(host.widget(), R.id.widget_textview));

        // A fresh activity reads the saved values. checkBox1 was never touched, so it keeps its
        // default of false, while onWidgetText shows false even though its default is true.
        BatteryActivity reopened = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        assertFalse(((CheckBox) reopened.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.toast_CheckBox)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.onWidgetText)).isChecked());
    }
}
