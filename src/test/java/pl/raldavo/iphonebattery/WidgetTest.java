/*
 * Checks that adding a widget starts UpdateService at once, and that after that service runs,
 * tapping the widget image opens BatteryActivity.
 */
package pl.raldavo.iphonebattery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void addingWidgetStartsUpdateServiceAndTapOpensSettings() {
        Host host = new Host();
        host.addWidget();

        // peek leaves the start queued, so runServices below still runs it.
        assertEquals(BatteryWidget.UpdateService.class.getName(),
                shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.runServices();
        assertEquals(BatteryActivity.class.getName(), host.tapWidget().getComponent().getClassName());
    }
}
