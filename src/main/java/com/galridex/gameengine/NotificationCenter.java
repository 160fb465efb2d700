/*
 * Turns a broadcast into a status-bar notification and then drops the matching entry from the
 * saved list of pending notifications. The intent supplies an ID string, a message and a tag; the
 * ID becomes both the PendingIntent request code and the notification ID, so a second broadcast
 * with the same ID replaces the earlier notification. The pending list lives in
 * CommonFunction._notifList when that is loaded, otherwise only in the default SharedPreferences
 * under NotifList, stored as "first,second:" entries; both branches remove one entry and write the
 * rest back.
 */
package com.galridex.gameengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.galridex.devilsponge.AppActivity;
import com.galridex.devilsponge.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter extends BroadcastReceiver{

	/**
	 * Shared by all instances and overwritten on each broadcast, so it holds the ID of the most
	 * recent notification.
	 */
	static int _notifID = 0;

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		Log.d("NotificationCenter","Received");
		NotificationManager notifMgr = (NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		_notifID = Integer.valueOf(pIntent.getStringExtra("NotifID"));
		Log.d("NotificationCenter","NotifID "+_notifID);
		String notifMsg = pIntent.getStringExtra("NotifMsg");
		Log.d("NotificationCenter","NotifMsg "+notifMsg);
		String notifTag = pIntent.getStringExtra("NotifTag");
		Log.d("NotificationCenter","NotifTag "+notifTag);
		Intent intent = new Intent(pContext,AppActivity.class);
		PendingIntent notifIntent = PendingIntent.getActivity(pContext, _notifID,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points at the notifsound raw resource of this package, used as the notification sound on
		// both paths.
		Uri sound = Uri.parse("android.resource://" + pContext.getPackageName() + "/raw/notifsound");
		Notification notification;
		
		// バージョンに応じたNotificationの生成
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// Android 4.1前の場合
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The PendingIntent above copied the intent without these flags; its flag value is
			// also PendingIntent.FLAG_CANCEL_CURRENT, so this replaces it with one that has them.
			notifIntent = PendingIntent.getActivity(pContext, _notifID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			notification = new Notification(R.drawable.icon, notifMsg, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(pContext, pContext.getString(R.string.app_name), notifMsg, notifIntent);
			notification.sound = sound;
		} else {
			// Android 4.1以降の場合
			notification = new Notification.Builder(pContext).setSmallIcon(R.drawable.icon)
					.setContentTitle(pContext.getString(R.string.app_name))
					.setContentText(notifMsg).setContentIntent(notifIntent)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true)
					.setSound(sound).build();
		}
		notifMgr.notify(_notifID, notification);
		
		// 配信が終わった通知をSharedPreferenceから消す
		if(CommonFunction._notifList != null){
			for(Pair<String,String> tmp : CommonFunction._notifList){
				// Matching is by substring of the entry's first value and stops at the first hit,
				// so only one entry is removed per broadcast; the break also keeps the for-each
				// iterator from running on after the list changed.
				if(tmp.first.contains(notifTag)){
					CommonFunction._notifList.remove(tmp);
					break;
				}
			}
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
			StringBuilder saveList = new StringBuilder();
			// Rewrites the whole list, e.g. entries (a,1) and (b,2) become "a,1:b,2:"; an empty
			// list stores an empty string.
			for(Pair<String,String> tmp : CommonFunction._notifList){
				saveList.append(tmp.first); saveList.append(",");
				saveList.append(tmp.second); saveList.append(":");
			}
			sp.edit().putString("NotifList", saveList.toString()).commit();
		}else{
			List<Pair<String,String>> savedPair = new ArrayList<Pair<String,String>>();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(pContext);
			String savedNotifList = sp.getString("NotifList", "");
			
			if(!savedNotifList.isEmpty()){
				// String.split drops the trailing empty piece, so "a,1:b,2:" yields two pairs.
				String[] notifPair = savedNotifList.split(":");
				for(String tmpPair : notifPair){
					String[] notif = tmpPair.split(",");
					savedPair.add(new Pair<String,String>(notif[0],notif[1]));
				}
			}
			for(Pair<String,String> tmp : savedPair){
				if(tmp.first.contains(notifTag)){
					savedPair.remove(tmp);
					break;
				}
			}
			StringBuilder saveList = new StringBuilder();
			for(Pair<String,String> tmp : savedPair){
				saveList.append(tmp.first); saveList.append(",");
				saveList.append(tmp.second); saveList.append(":");
			}
			sp.edit().putString("NotifList", saveList.toString()).commit();
		}
	}

}
