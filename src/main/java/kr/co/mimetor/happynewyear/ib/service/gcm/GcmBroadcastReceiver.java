package kr.co.mimetor.happynewyear.ib.service.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a push message to GcmIntentService, holding a wake lock until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The explicit component sends the push to this package's GcmIntentService, whatever
		// component the incoming intent named.
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// startWakefulService holds a wake lock until the service completes this wakeful intent.
		startWakefulService(context, intent.setComponent(service));
	}
}
