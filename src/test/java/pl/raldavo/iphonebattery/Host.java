package pl.raldavo.iphonebattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the Android system around the app's real classes, as the manifest joins them: delivers
 * broadcasts, keeps one widget on the home screen and runs the started services on one
 * UpdateService, as Android keeps one, destroyed when it is stopped.
 */
class Host {
    /**
     * The single widget id bound to BatteryWidget.
     */
    static final int WIDGET_ID = 1;

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<BatteryWidget.UpdateService> service;

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper runs the receivers before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void postBattery(Intent intent) {
        // Sticky, as Android sends this action, so a receiver registered later still gets the last
        // reading.
        app.sendStickyBroadcast(intent.setAction(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a reading at 28.5 degrees, 4150 mV, good health and Li-ion. */
    void postBattery(int level, int status, int plugged) {
        postBattery(new Intent()
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 285)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4150)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
    }

    private Intent toProvider(String action) {
        // The explicit component makes only BatteryWidget receive these.
        return new Intent(action).setComponent(new ComponentName(app, BatteryWidget.class));
    }

    /** Adds one widget as Android does: enables the provider, then updates the new id. */
    void addWidget() {
        // The id is bound first, so getAppWidgetIds finds it when the provider updates.
        widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(app, BatteryWidget.class));
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
    }

    void removeWidget() {
        // Deleted and then disabled, the order Android uses when the last widget goes.
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
        broadcast(toProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }

    void runServices() {
        Intent started;
        // Start ids count from 1 as Android gives them. The cap of 20 ends the loop when a service
        // keeps starting itself.
        for (int startId = 1; startId <= 20 && (started = shadowOf(app).getNextStartedService()) != null; startId++) {
            // Created once and reused for every start, as Android keeps one instance.
            if (service == null)
                service = Robolectric.buildService(BatteryWidget.UpdateService.class, started).create();
            service.withIntent(started).startCommand(0, startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A stop request destroys the service after all starts, and the next run creates a fresh
        // one.
        if (service != null && shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
    }

    View widget() {
        return widgets.getViewFor(WIDGET_ID);
    }

    /** Taps the widget's image and returns the intent of the activity that the tap starts. */
    Intent tapWidget() {
        widget().findViewById(R.id.widget_image).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String image(View root, int id) {
        Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
        // "none" means no drawable is set. Otherwise the resource entry name is returned, such as
        // "charging_7".
        return drawable == null ? "none"
                : app.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }
}
