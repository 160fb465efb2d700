/*
 * Shows a notification whose text is the intent's myMsg extra under a fixed title; tapping it
 * opens AppActivity, brought to the front with SINGLE_TOP and CLEAR_TOP.
 */
package com.galridex.gameengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galridex.devilsponge.AppActivity;
import com.galridex.devilsponge.R;

public class alarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String myMsg = intent.getStringExtra("myMsg");
		Intent intent1 = new Intent(context, AppActivity.class);
		Notification notification = new Notification(R.drawable.icon, myMsg,
				System.currentTimeMillis());
		intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms, and
		// notification ID 0 below means each alarm replaces the previous notification.
		PendingIntent pendingNotificationIntent = PendingIntent
				.getActivity(context, 0, intent1,
						PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, "ミユキSNS",
                myMsg, pendingNotificationIntent);
		mManager.notify(0, notification);
        
	}

}
