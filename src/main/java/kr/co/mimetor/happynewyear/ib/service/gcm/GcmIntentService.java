/*
 * Turns incoming GCM messages into system notifications on the IntentService worker thread.
 * onHandleIntent filters for regular messages that carry extras and hands them to
 * sendNotification, then completes the wakeful intent whatever the outcome. sendNotification acts
 * only when the payload has a non-empty ocmp key, builds a launch intent for this app with extras
 * passed through CyviRo.injectExtra, and shows either a big-picture notification or a plain one,
 * depending on whether bigImage is set. The big picture comes from getBitmapFromURL, a blocking
 * download that can run here because this method already runs off the UI thread. The static
 * counter notificationCount gives each notification its own ID.
 */
package kr.co.mimetor.happynewyear.ib.service.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import kr.co.mimetor.happynewyear.R;
import kr.co.mimetor.happynewyear.util.SmartDebugger;
import kr.co.mimetor.happynewyear.util.SmartStaticStrings;
import kr.co.cyviro.tracker.CyviRo;

public class GcmIntentService extends IntentService {
	
	private static final String tag = SmartStaticStrings.GCM_INTENT_SERVICE;
	/**
	 * Shared by every intent this service handles; each notification takes the next value as its
	 * ID, so new ones never replace earlier ones. Being static, it starts again at 0 whenever the
	 * process is restarted.
	 */
	private static int notificationCount = 0;
	public GcmIntentService() {
		super(tag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	
		String messageType = gcm.getMessageType(intent);
	
		// Other GCM message types, such as send errors or deleted-message notices, fall through
		// and produce no notification.
		if (!extras.isEmpty()) {  
		    if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) 
		        sendNotification(intent);
		}
		// Runs for every intent, whether or not a notification was shown.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	/**
	 * Blocking GET that decodes the response body into a Bitmap. It returns null if the URL is
	 * malformed or any IOException occurs (both are logged), and also when the body cannot be
	 * decoded as an image.
	 */
	public Bitmap getBitmapFromURL(String strURL)  {
		Bitmap bitmap = null;
		try {
			URL url = new URL(strURL);
			// Connection is opened through the New Relic HttpInstrumentation wrapper rather than
			// used directly.
			HttpURLConnection connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactoryInstrumentation.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch(IOException e) {
			SmartDebugger.log(e, this);
		}
	    return bitmap;
	}

	
	@SuppressWarnings("deprecation")
	private void sendNotification(Intent intent) {
	    Bundle bundle = intent.getExtras();
	    Context context = this.getApplicationContext();
	    ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
	    // getRunningTasks is deprecated, hence the suppression on this method; topActivity is null
	    // when the returned list is empty.
	    List< ActivityManager.RunningTaskInfo > runList = am.getRunningTasks(10);
	    ComponentName topActivity = runList.isEmpty() ? null : runList.get(0).topActivity;

	    String ocmp = "";
	    int flag = 0;
	    
	    // Without the ocmp key, ocmp stays "" and the check below skips the notification entirely.
	    if (bundle.containsKey("ocmp")){
	    	ocmp = bundle.getString("ocmp");
	    }
	
	    String setTitle;
	    String setContent; 
	    String setLink;
	    String setBadge;
	    String setImageFile;

	    if(!ocmp.equalsIgnoreCase("")){
	        setTitle = bundle.getString("title");
	        setContent = bundle.getString("body");
	        setLink = bundle.getString("link");
	        setBadge = bundle.getString("badge");
	        setImageFile = bundle.getString("bigImage");
	        
	        Intent gcmIintent = getApplication().getPackageManager().getLaunchIntentForPackage(getApplicationInfo().packageName);

	        // NEW_TASK is required because the activity is started from a service context, not
	        // from an activity.
	        gcmIintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        CyviRo.injectExtra(intent, gcmIintent);

	        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
	        // PendingIntent, so tapping an older notification opens the launch intent carrying the
	        // latest message's extras.
	        flag = PendingIntent.FLAG_UPDATE_CURRENT;
	        PendingIntent notifIntent = PendingIntent.getActivity(getApplicationContext(), 0, gcmIintent, flag);

	        NotificationManager notificationManger = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
	        // Large Icon

	        Bitmap contactPic = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.contact_pic);

	        Resources res = this.getResources();
	        // Large icon is scaled to a square whose side is the platform's large-icon height,
	        // e.g. a 64-pixel height gives a 64x64 bitmap.
	        int height = (int)res.getDimension( android.R.dimen.notification_large_icon_height );
	        int width = height;
	        contactPic = Bitmap.createScaledBitmap(contactPic, width, height, true);

	        //Sound
	        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);	
	        //Vibration pattern
	        long[] pattern = {500,500,0, 0};
	        // A missing bigImage is normalised to "" so the length check below selects the plain
	        // notification.
	        if(setImageFile == null){
	        	setImageFile = "";
	        }
	        // Image branch: the title stays the title, the collapsed text is a fixed string
	        // resource and the body moves to the big-picture summary. The image is downloaded
	        // synchronously here, and a failed download leaves the big picture empty.
	        if(setImageFile.length() > 0){
	            Notification notification = new NotificationCompat.Builder(getApplicationContext())
	            .setSmallIcon(R.drawable.favicon)  //Icon 
	            .setContentTitle(setTitle) // title
	            .setContentText(this.getResources().getString(R.string.down_two_finger)) // Message
	            .setLargeIcon(contactPic)
	            .setTicker(getString(R.string.ticker_text))
	            .setAutoCancel(true)
	            .setContentIntent(notifIntent)
	            .setSound(alarmSound)
	            .setLights(Color.BLUE,500,500)
	            .setVibrate(pattern)
	            .setStyle(new NotificationCompat.BigPictureStyle()
	                .bigPicture(getBitmapFromURL(setImageFile))
	                .setBigContentTitle(setTitle)
	                .setSummaryText(setContent))
	                .setPriority(NotificationCompat.PRIORITY_MAX)
	                .build();  
	            int NOTIFICATION_ID = notificationCount++;
	            // A freshly built notification has number 0, so this sets it to 1.
	            notification.number += 1;
	            notificationManger.notify(NOTIFICATION_ID, notification);    
	        }else{
	            // Plain branch: getApplicationInfo().name is used as the title and the message
	            // title as the text; the body is not shown.
	            Notification notification = new NotificationCompat.Builder(getApplicationContext())
	            .setSmallIcon(R.drawable.favicon)  //Icon 
	            .setContentTitle(getApplicationInfo().name) // title
	            .setContentText(setTitle) // Message
	            .setLargeIcon(contactPic)
	            .setTicker(getString(R.string.ticker_text))
	            .setAutoCancel(true)
	            .setContentIntent(notifIntent)
	            .setSound(alarmSound)
	            .setLights(Color.BLUE,500,500)
	            .setVibrate(pattern)
	            .build();  
	            // ID is the counter value before incrementing: the first notification gets 0, the
	            // next 1, and so on.
	            int NOTIFICATION_ID = notificationCount++;
	            notification.number += 1;
	            notificationManger.notify(NOTIFICATION_ID, notification);   
	        }
	    }
	}
}
