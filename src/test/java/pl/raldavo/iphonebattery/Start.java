/*
 * A runnable scenario rather than a check: it asserts nothing and prints five lines, covering the
 * ads log, the widget, the notification, the toast and the count left after removal. Everything
 * passes through Host, so boot, widget, battery, settings and removal run in the order a device
 * would see them.
 */
package pl.raldavo.iphonebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: boots, adds the widget, posts the battery reading given in system properties, taps
 * the widget, sets the boxes per -Dnotification, -Dtoast and -Dwidgettext, then prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Host host = new Host();
        // The boot broadcast is delivered before any widget exists, so boot handling runs with
        // nothing added yet.
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.addWidget();
        // Extras whose property is absent are left out, so BatteryInfo's defaults apply. For
        // example, -Dlevel=45 with no -Dscale stores 45*100/100 = 45.
        host.postBattery(batteryFromProperties());
        host.runServices();

        Intent tap = host.tapWidget();
        // The activity is built from the tap's own intent, so it starts exactly as the widget tap
        // would start it.
        BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class, tap).setup().get();
        // Each box is clicked only when its property differs from the box's current state. A
        // missing property therefore keeps the saved or default state.
        setBox(activity, R.id.checkBox1, "notification");
        setBox(activity, R.id.toast_CheckBox, "toast");
        setBox(activity, R.id.onWidgetText, "widgettext");
        // The clicks only queued service starts. Running them here makes the printed state reflect
        // the final switches.
        host.runServices();

        // These are the lines the ads class logs under its tag. The list is empty if nothing
        // called it.
        List<String> ads = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsClass"))
            ads.add(item.msg);
        System.out.println("ads: " + String.join("; ", ads));
        View widget = host.widget();
        System.out.println("widget: text=\"" + Host.text(widget, R.id.widget_textview) + "\" image="
                + host.image(widget, R.id.widget_image) + " tap=" + tap.getComponent().getClassName());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(BatteryWidget.NOTIFICATION_ID);
        // No notification is held under NOTIFICATION_ID while the notification switch is off.
        if (notification == null) {
            System.out.println("notification: none");
        } else {
            // The remote content view is inflated against the app so its texts and image can be
            // read back.
            View content = notification.contentView.apply(host.app, null);
            System.out.println("notification: image=" + host.image(content, R.id.noti_widget_image)
                    + " percent=\"" + Host.text(content, R.id.noti_widget_textview)
                    + "\" title=\"" + Host.text(content, R.id.title)
                    + "\" text=\"" + Host.text(content, R.id.text) + "\"");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println("toast: " + (toast == null ? "none" : "\"" + toast + "\""));

        // Removal comes last, so the printed count shows what is left once the widget is gone.
        host.removeWidget();
        System.out.println("removed: notifications=" + shadowOf(manager).size());
    }

    /** The battery intent's extras, each from the system property of the same name when given. */
    private static Intent batteryFromProperties() {
        Intent battery = new Intent();
        for (String name : new String[] {BatteryManager.EXTRA_LEVEL, BatteryManager.EXTRA_SCALE,
                BatteryManager.EXTRA_STATUS, BatteryManager.EXTRA_PLUGGED, BatteryManager.EXTRA_TEMPERATURE,
                BatteryManager.EXTRA_VOLTAGE, BatteryManager.EXTRA_HEALTH}) {
            // Property names equal the extra names, so -Dlevel=45 sets EXTRA_LEVEL. A value that
            // is not an integer makes parseInt throw and ends the run.
            if (System.getProperty(name) != null)
                battery.putExtra(name, Integer.parseInt(System.getProperty(name)));
        }
        // Technology is the only string extra, so it is copied without parsing.
        if (System.getProperty(BatteryManager.EXTRA_TECHNOLOGY) != null)
            battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty(BatteryManager.EXTRA_TECHNOLOGY));
        return battery;
    }

    private static void setBox(BatteryActivity activity, int id, String property) {
        CheckBox box = (CheckBox) activity.findViewById(id);
        String value = System.getProperty(property);
        // parseBoolean gives true only for "true" in any case. For example, -Dtoast=yes turns the
        // toast box off.
        if (value != null && box.isChecked() != Boolean.parseBoolean(value))
            box.performClick();
    }
}
