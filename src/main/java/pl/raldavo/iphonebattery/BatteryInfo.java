package pl.raldavo.iphonebattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

/**
 * Registered by UpdateService for ACTION_BATTERY_CHANGED: stores each reading in the PREFS_NAME
 * preferences, in the units buildUpdate reads, and starts UpdateService to redraw the widget.
 */
public class BatteryInfo extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras get the defaults of the matching reads in buildUpdate.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing technology is stored as the word "technology", so the key always holds a
        // string.
        String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        if (technology == null)
            technology = "technology";

        SharedPreferences.Editor editor =
                context.getSharedPreferences(BatteryWidget.PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Stored as a whole percent that rounds down: level 199, scale 200 gives 99. A missing
        // scale counts as 100 and leaves level unchanged.
        editor.putInt(BatteryWidget.KEY_LEVEL, level * 100 / scale);
        // KEY_CHARGING holds EXTRA_STATUS and KEY_STATUS holds EXTRA_PLUGGED, and readers must
        // keep this pairing.
        editor.putInt(BatteryWidget.KEY_CHARGING, intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
        editor.putInt(BatteryWidget.KEY_STATUS, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
        editor.putInt(BatteryWidget.KEY_TEMPERATURE, intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        editor.putInt(BatteryWidget.KEY_VOLTAGE, intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
        editor.putInt(BatteryWidget.KEY_HEALTH, intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1));
        editor.putString(BatteryWidget.KEY_TECHNOLOGY, technology);
        // Saved before the service starts, so its redraw sees this reading.
        editor.commit();

        context.startService(new Intent(context, BatteryWidget.UpdateService.class));
    }
}
