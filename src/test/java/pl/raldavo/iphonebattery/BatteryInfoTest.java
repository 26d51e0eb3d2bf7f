/*
 * Checks that a battery broadcast reaches the widget through BatteryInfo and UpdateService. The
 * widget text must show the percent, and the image must follow the charging state and level. Setup
 * adds the widget and runs its service before each test posts a reading.
 */
package pl.raldavo.iphonebattery;

import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {
    private Host host;

    @Before
    public void addWidget() {
        host = new Host();
        host.addWidget();
        host.runServices();
    }

    private void assertWidget(String text, String image) {
        assertEquals(text, Host.text(host.widget(), R.id.widget_textview));
        assertEquals(image, host.image(host.widget(), R.id.widget_image));
    }

    @Test
    public void chargingReadingReachesWidget() {
        host.postBattery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        host.runServices();
        // A charging reading at 57% is expected to show the charging_7 image.
        assertWidget("57%", "charging_7");
    }

    @Test
    public void fullAndNotChargingShowsNormalImage() {
        host.postBattery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        host.runServices();
        // Status FULL shows the normal image even though the battery is still plugged into AC.
        assertWidget("100%", "normal_11");
    }

    @Test
    public void levelZeroKeepsImage() {
        host.postBattery(57, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        host.runServices();
        host.postBattery(0, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        host.runServices();
        // At level 0 the text is " 0%" with a leading space, and the image from the earlier
        // reading stays.
        assertWidget(" 0%", "charging_7");
    }
}
