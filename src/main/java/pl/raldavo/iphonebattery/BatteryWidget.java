/*
 * Keeps a home-screen battery widget, and optionally an ongoing notification and short toasts, in
 * step with battery readings kept in shared preferences. Every broadcast the provider receives
 * starts UpdateService. The service's onStart registers a battery-change receiver once, then
 * buildUpdate reads the stored readings and the user's switches, picks an image band and text, and
 * posts or cancels the notification. The result is pushed to all widget instances. The static
 * notificationManager and the three flags are shared by the provider callbacks and the service, so
 * the manager must be set, in onReceive or onStart, before delete, disable or notification code
 * uses it.
 */
package pl.raldavo.iphonebattery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class BatteryWidget extends AppWidgetProvider {
	
    /**
     * Set in onReceive and in the service's onStart; stays null until one of them has run.
     */
    static NotificationManager notificationManager;
    /**
     * Name of the preferences file holding the user's three switches, read under the PREF_* keys
     * by each buildUpdate call.
     */
    public static String PREFS_ACTIVITY = "ACT_PREFS";
    public static String PREF_NOTI_ON = "KEY_NOTI_ON";
    public static String PREF_ONSCREEN_ON = "KEY_ONSCREEN_ON";
    public static String PREF_WIDGTXT_ON = "KEY_WIDGTXT_ON";
    /**
     * Name of the preferences file holding the battery readings under the KEY_* names below;
     * buildUpdate falls back to 0 for the level and -1 for most other readings when a key is
     * absent.
     */
    public static String PREFS_NAME = "BATWIDG_PREFS";
    public static String KEY_LEVEL = "BATWIDG_LEVEL";
    public static String KEY_STATUS = "BATWIDG_STATUS";
    public static String KEY_CHARGING = "BATWIDG_CHARGING";
    public static String KEY_TEMPERATURE = "BATWIDG_TEMPERATURE";
    public static String KEY_VOLTAGE = "BATWIDG_VOLTAGE";
    public static String KEY_HEALTH = "BATWIDG_HEALTH";
    public static String KEY_TECHNOLOGY = "BATWIDG_TECHNOLOGY";
	/**
	 * buildUpdate overwrites these from the switches on every refresh; delete, disable and service
	 * shutdown reset the first two to false.
	 */
	public static Boolean NOTIFICATION_ON = false;
	public static Boolean TOAST_ON = false;
	public static Boolean ONWIDGETTEXT = true;
	/**
	 * One fixed id, so each refresh replaces the same notification and a single cancel removes it.
	 */
	public static int NOTIFICATION_ID = 52154;
    
    	    @Override
	    public void onEnabled(Context context)
	    {
	    	AdsClass reklama = new AdsClass(context);
	    	reklama.showAds();
    	
    		super.onEnabled(context);
	    }

    	
	// Any broadcast to the widget triggers a refresh through the UpdateService.
	@Override
	public void onReceive(Context context, Intent intent) {
    	
		// This also runs for update, delete and disable broadcasts, so the service starts and the
		// manager is set before the matching callback runs.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		context.startService(new Intent(context, UpdateService.class));
		super.onReceive(context, intent);
	}
        
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		AdsClass reklama = new AdsClass(context);
    	reklama.showAds();
    	
    	
        // The level image and text are left to the service's later refresh.
        final int N = appWidgetIds.length;
        AppWidgetManager mgr=AppWidgetManager.getInstance(context);

        for (int i=0; i<N; i++) {
        	//clickable intent
            Intent i2 = new Intent(context, BatteryActivity.class);
            i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            // Request code 0 with the same intent means every pass gets an equal PendingIntent.
            PendingIntent myPI=PendingIntent.getActivity(context, 0, i2, 0);	
            RemoteViews v=new RemoteViews(context.getPackageName(), R.layout.battery_layout);
            v.setOnClickPendingIntent(R.id.widget_image, myPI);
            Log.d("BatteryWidget", "onUpdate method");
            // Tell the AppWidgetManager to perform an update on the widget
            mgr.updateAppWidget(appWidgetIds, v);
        }

        // Start the UpdateService to refresh the widget contents.
        context.startService(new Intent(context, UpdateService.class));

    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        
    	// Depends on onReceive having set the static manager for this same broadcast, before this
    	// callback runs.
    	notificationManager.cancelAll();
    	
    	NOTIFICATION_ON = false;
    	TOAST_ON = false;
    	notificationManager.cancel(NOTIFICATION_ID);
    	
    	super.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public void onDisabled(Context context) {
    	notificationManager.cancelAll();
    	
    	NOTIFICATION_ON = false;
    	TOAST_ON = false;
    	notificationManager.cancel(NOTIFICATION_ID);
    	// With no widget left the service stops too, so no later refresh posts the notification again.
    	context.stopService(new Intent(context, UpdateService.class));
    	
    	super.onDisabled(context);
    }
    
    /**
     * Runs the refresh work: onStart reads stored values and rebuilds the widget on every start
     * request.
     */
    public static class UpdateService extends Service {
    	
    	/**
    	 * Created on the first start only; the null check stops repeated starts from registering a
    	 * second receiver.
    	 */
    	BatteryInfo mBI = null;

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		@Override
		public void onDestroy() {
			// When the service stops, its battery receiver is released and the ongoing notification
			// and the flags are cleared together.
			unregisterReceiver(mBI);
			notificationManager.cancelAll();

			NOTIFICATION_ON = false;
	    	notificationManager.cancel(NOTIFICATION_ID);
	    	TOAST_ON = false;
			super.onDestroy();
		}
		
		
		
        @Override
        @SuppressWarnings("deprecation")
		public void onStart(Intent intent, int startId) {
        	// buildUpdate uses this manager to post or cancel, so it is refreshed before that
        	// call.
        	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        	if (mBI == null) {
                mBI = new BatteryInfo();
                // Register for battery change broadcasts.
                IntentFilter mIntentFilter = new IntentFilter();
                mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                registerReceiver(mBI, mIntentFilter);
        	}
            // With no stored readings, the level defaults to 0, so no image band is set and the
            // text reads " 0%".
            RemoteViews updateViews = buildUpdate(this);
            if (updateViews != null) {
                try {
                    // The component name covers every instance of this provider at once; any
                    // failure in pushing the views is only logged.
                    ComponentName thisWidget = new ComponentName(this, BatteryWidget.class);
                    if (thisWidget != null) { 
                        AppWidgetManager manager = AppWidgetManager.getInstance(this);
                        if (manager != null)
                            if (updateViews != null)
                                manager.updateAppWidget(thisWidget, updateViews);
                    }
                } catch (Exception ex) {
                    Log.e("Widget","Update Service Failed to Start", ex);
                }
            }
        }

        /**
         * Posts an ongoing notification whose custom view repeats the widget's band image and
         * percentage, with a status title and a detail line. Tapping it opens BatteryActivity. The
         * ticker shows the level, for example "57%".
         */
        @SuppressWarnings("deprecation")
		void notification(String title,int ilevel, Boolean ischarging,
				Double temperature, double voltage, String health, String technology, String status){
        	
        	CharSequence tickerText;
            
            // The static manager was set in onStart, before buildUpdate called this.
            tickerText = String.valueOf(ilevel)+"%";
            long when = System.currentTimeMillis();

            Notification noti = new Notification(R.drawable.normal_8, tickerText, when);
            Context context = getApplicationContext();
         
         // the next two lines initialize the Notification, using the configurations above
           noti.iconLevel = ilevel;
           noti.icon = R.drawable.lista;
            

			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);

				// Eleven bands of about nine points each; for example, level 50 gives normal_6
				// because 55 >= 50 > 47. A level of 0, or one outside 1..100, matches no band and
				// leaves the layout's own image.
				if(!(ischarging)){
					if(ilevel <= 100 && ilevel > 91)
						 contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_11);
					if(ilevel <= 91 && ilevel > 82)
						 contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_10);
					if(ilevel <= 82 && ilevel > 73)
						 contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_9);
					if(ilevel <= 73 && ilevel > 64)
						 contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_8);
					if(ilevel <= 64 && ilevel > 55)
						 contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_7);
					if(ilevel <= 55 && ilevel > 47)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_6);
					if(ilevel <= 47 && ilevel > 38)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_5);
					if(ilevel <= 38 && ilevel > 29)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_4);
					if(ilevel <= 29 && ilevel > 20)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_3);
					if(ilevel <= 20 && ilevel > 11)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_2);
					if(ilevel <= 11 && ilevel > 0)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.normal_1);
					}
					
					if(ischarging){
					if(ilevel <= 100 && ilevel > 91)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_11);
					if(ilevel <= 91 && ilevel > 82)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_10);
					if(ilevel <= 82 && ilevel > 73)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_9);
					if(ilevel <= 73 && ilevel > 64)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_8);
					if(ilevel <= 64 && ilevel > 55)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_7);
					if(ilevel <= 55 && ilevel > 47)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_6);
					if(ilevel <= 47 && ilevel > 38)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_5);
					if(ilevel <= 38 && ilevel > 29)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_4);
					if(ilevel <= 29 && ilevel > 20)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_3);
					if(ilevel <= 20 && ilevel > 11)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_2);
					if(ilevel <= 11 && ilevel > 0)
						contentView.setImageViewResource(R.id.noti_widget_image, R.drawable.charging_1);
				}
				
				
				// At 100 the text stays blank, so a full battery shows only the image.
				String s = ilevel==100?"100%":String.valueOf(ilevel)+"%";
			 
				String text = " ";
				if(ilevel!=100)
					text = s;
				contentView.setTextViewText(R.id.noti_widget_textview, text);
				contentView.setTextViewText(R.id.title, getString(R.string.app_name_short) + ", "+"Status: "+status);
				// Temperature arrives already in degrees and voltage in volts, both scaled by
				// buildUpdate.
				contentView.setTextViewText(R.id.text, "Temperature: "+temperature+
						","+"Voltage: "+String.valueOf(voltage)+
						","+"Health: "+health+
						","+"Technology: "+technology);
			
			
			Intent notificationIntent = new Intent(context, BatteryActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
            noti.contentView = contentView;
	        noti.contentIntent = contentIntent;
			// Assigning the flags replaces any others; the ongoing flag keeps the notification
			// until it is cancelled by NOTIFICATION_ID.
			noti.flags = Notification.FLAG_ONGOING_EVENT;
               
            notificationManager.notify(NOTIFICATION_ID, noti);
            
        }
        
        
        /**
         * Reads the stored readings and the switches, then builds the widget views. Along the way
         * it posts or cancels the notification and may show a toast. The views it returns always
         * carry the band image and text.
         */
        public RemoteViews buildUpdate(Context context) {
        	
        	SharedPreferences activity_preferences = getSharedPreferences(PREFS_ACTIVITY, MODE_PRIVATE);
        	
            RemoteViews updateViews = null;
            boolean ischarging = false;
            int ilevel=0;
            int temperature=0;
            int voltage=0;
            int health=0;
            int status=0;
           	String technology = "Li-ion";
            // Retrieve stored values.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            if (settings != null) {
                ilevel = settings.getInt(KEY_LEVEL, 0);
                // ischarging is true only when the stored status is BATTERY_STATUS_CHARGING.
                if (settings.getInt(KEY_CHARGING,BatteryManager.BATTERY_STATUS_UNKNOWN) == BatteryManager.BATTERY_STATUS_CHARGING)
                	ischarging = true;
                else
                	ischarging = false;
                // For these readings, -1 marks a missing value.
                temperature = settings.getInt(KEY_TEMPERATURE, -1);
                voltage = settings.getInt(KEY_VOLTAGE, -1);
                health = settings.getInt(KEY_HEALTH, -1);
                technology = settings.getString(KEY_TECHNOLOGY, "technology");
                status = settings.getInt(KEY_STATUS, -1);

            }
            updateViews =
                    new RemoteViews(context.getPackageName(), R.layout.battery_layout);
            Log.d("BatteryWidget", "Updating Views");
            
            // Same band table as the notification; for example, level 95 while charging gives
            // charging_11.
            if(!(ischarging)){
			if(ilevel <= 100 && ilevel > 91)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_11);
			if(ilevel <= 91 && ilevel > 82)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_10);
			if(ilevel <= 82 && ilevel > 73)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_9);
			if(ilevel <= 73 && ilevel > 64)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_8);
			if(ilevel <= 64 && ilevel > 55)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_7);
			if(ilevel <= 55 && ilevel > 47)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_6);
			if(ilevel <= 47 && ilevel > 38)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_5);
			if(ilevel <= 38 && ilevel > 29)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_4);
			if(ilevel <= 29 && ilevel > 20)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_3);
			if(ilevel <= 20 && ilevel > 11)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_2);
			if(ilevel <= 11 && ilevel > 0)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.normal_1);
			}
			
			if(ischarging){
			if(ilevel <= 100 && ilevel > 91)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_11);
			if(ilevel <= 91 && ilevel > 82)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_10);
			if(ilevel <= 82 && ilevel > 73)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_9);
			if(ilevel <= 73 && ilevel > 64)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_8);
			if(ilevel <= 64 && ilevel > 55)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_7);
			if(ilevel <= 55 && ilevel > 47)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_6);
			if(ilevel <= 47 && ilevel > 38)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_5);
			if(ilevel <= 38 && ilevel > 29)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_4);
			if(ilevel <= 29 && ilevel > 20)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_3);
			if(ilevel <= 20 && ilevel > 11)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_2);
			if(ilevel <= 11 && ilevel > 0)
				updateViews.setImageViewResource(R.id.widget_image, R.drawable.charging_1);
			}
			

            
        	// Any value not listed below, including the -1 default, keeps "Good".
        	String shealth = "Good";
        	if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN)
        		shealth = "Unknown";
        	if (health == BatteryManager.BATTERY_HEALTH_GOOD)
        		shealth = "Good";
        	if (health == BatteryManager.BATTERY_HEALTH_COLD)
        		shealth = "Cold";
        	if (health == BatteryManager.BATTERY_HEALTH_DEAD)
        		shealth = "Dead";
        	if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
        		shealth = "Overheat";
        	if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
        		shealth = "Over Voltage";
        
            // The stored KEY_STATUS value is matched against the AC and USB plug constants; any
            // other value, including -1, gives "DC".
            String sstatus = "DC";
            if (status == BatteryManager.BATTERY_PLUGGED_AC)
            	sstatus = "AC";
            if (status == BatteryManager.BATTERY_PLUGGED_USB)
            	sstatus = "USB";

            // Values of 1000 or more are taken as millivolts and smaller ones as hundredths: 4200
            // becomes 4.2 and 380 becomes 3.8.
            Double voltage2 = Double.valueOf(voltage);

            if (voltage >= 1000)
            	voltage2 = voltage2/1000d;
            if (voltage < 1000)
            	voltage2 = voltage2/100d;

            // The stored value is in tenths of a degree, so 305 becomes 30.5.
            Double temperature2 = (Double.valueOf(temperature)/10d);
            
            float fahrenheit = (float) (temperature2*9d/5d + 32d);
           
            String tmpTxt="  ";
            // The text is on by default. With it on, 100 shows "100%", 57 shows "57%" and 0 shows
            // " 0%"; with it off, the text is blank spaces.
            ONWIDGETTEXT = activity_preferences.getBoolean(PREF_WIDGTXT_ON, true);
            if(ONWIDGETTEXT){
            	tmpTxt = (ilevel==100)?"100%":String.valueOf(ilevel)+"%";
            	if(ilevel==0)
            		tmpTxt = " 0%";
            	}

            // Any exception while posting or cancelling is swallowed, so the widget update still
            // goes ahead.
            NOTIFICATION_ON = activity_preferences.getBoolean(PREF_NOTI_ON, false);
            
            try{
            if(NOTIFICATION_ON)
            	notification(String.valueOf(ilevel), ilevel, ischarging, temperature2, voltage2, shealth, technology, sstatus);
            else notificationManager.cancel(NOTIFICATION_ID);
            }
            catch(Exception ex){}
            
            TOAST_ON = activity_preferences.getBoolean(PREF_ONSCREEN_ON, false);
            
            // Toasts only when the level is a multiple of 5: 85 toasts, 87 does not. Level 0 also
            // qualifies.
            if(TOAST_ON && ilevel%5 == 0){
                Toast.makeText(context, String.valueOf(ilevel)+"%", Toast.LENGTH_SHORT).show();
            }

            // Update the widget with the text.
            updateViews.setTextViewText(R.id.widget_textview, tmpTxt);
            
            return updateViews;
            }      
        

    }
}
