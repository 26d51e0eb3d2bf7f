/*
 * Binds three boolean switches from the PREFS_ACTIVITY preferences to check boxes, and saves each
 * change. Every toggle commits the new value and then starts UpdateService, so the redraw that
 * follows already sees it. The notification and toast boxes default to off, and the widget-text
 * box defaults to on.
 */
package pl.raldavo.iphonebattery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings screen opened by the widget and the notification: each box shows and saves one of the
 * PREFS_ACTIVITY switches that buildUpdate reads, and a change redraws at once through UpdateService.
 */
public class BatteryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylayout);

        // One preferences object is shared by all three boxes and is captured by each listener.
        SharedPreferences preferences = getSharedPreferences(BatteryWidget.PREFS_ACTIVITY, MODE_PRIVATE);
        bindCheckBox(R.id.checkBox1, BatteryWidget.PREF_NOTI_ON, false, preferences);
        bindCheckBox(R.id.toast_CheckBox, BatteryWidget.PREF_ONSCREEN_ON, false, preferences);
        bindCheckBox(R.id.onWidgetText, BatteryWidget.PREF_WIDGTXT_ON, true, preferences);
    }

    /**
     * The default is used only while the key has never been saved. For example, on a first run
     * onWidgetText shows as checked.
     */
    private void bindCheckBox(int id, final String key, boolean defValue, final SharedPreferences preferences) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(preferences.getBoolean(key, defValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit stores the value before the service is started on the next line, so
                // UpdateService reads the new state rather than the old one.
                preferences.edit().putBoolean(key, isChecked).commit();
                startService(new Intent(BatteryActivity.this, BatteryWidget.UpdateService.class));
            }
        });
    }
}
