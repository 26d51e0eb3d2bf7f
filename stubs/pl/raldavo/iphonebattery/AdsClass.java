package pl.raldavo.iphonebattery;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service that the app called: it shows no ad and logs one line saying so.
 */
public class AdsClass {

    public AdsClass(Context context) {
    }

    public void showAds() {
        Log.i("AdsClass", "showAds: no ad shown (ad service stand-in)");
    }

    public void showAdsInBootReceiver() {
        Log.i("AdsClass", "showAdsInBootReceiver: no ad shown (ad service stand-in)");
    }
}
