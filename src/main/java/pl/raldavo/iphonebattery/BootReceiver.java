/*
 * On each broadcast it receives, creates an AdsClass for the context and calls its
 * showAdsInBootReceiver method.
 */
package pl.raldavo.iphonebattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
    	    
    	AdsClass reklama = new AdsClass(context);
    	reklama.showAdsInBootReceiver();
      }
}
