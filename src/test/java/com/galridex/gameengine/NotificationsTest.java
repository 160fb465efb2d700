/*
 * Drives NotificationCenter and alarmReceiver with real broadcasts under Robolectric, then reads
 * the posted notifications back by id from the shadowed NotificationManager. Every broadcast is
 * followed by idling the main looper, so the receiver has run before anything is checked. The
 * NotificationCenter tests also check how the pending list loses an entry, whether that list is
 * held in CommonFunction._notifList or in the "NotifList" preference.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.galridex.devilsponge.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Both receivers, each reached by a broadcast through its registration in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final NotificationManager manager =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@After
	public void unloadList() {
		// _notifList is static, so a list left by one test would make the next test's receiver
		// skip the preference.
		CommonFunction._notifList = null;
	}

	private Notification scheduled(String id, String msg, String tag) {
		context.sendBroadcast(new Intent(context, NotificationCenter.class)
				.putExtra("NotifID", id).putExtra("NotifMsg", msg).putExtra("NotifTag", tag));
		shadowOf(Looper.getMainLooper()).idle();
		// The notification is looked up under the integer form of the NotifID extra, so ids must
		// parse as integers.
		return shadowOf(manager).getNotification(Integer.parseInt(id));
	}

	private Notification alarm(String msg) {
		context.sendBroadcast(new Intent(context, alarmReceiver.class).putExtra("myMsg", msg));
		shadowOf(Looper.getMainLooper()).idle();
		// alarmReceiver posts under id 0, as this lookup and the single notification left after
		// two alarms show.
		return shadowOf(manager).getNotification(0);
	}

	private static String tapTarget(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void scheduledNotificationIsPostedAndDroppedFromTheStoredList() {
		// Entries are stored as "name,value:", and both "stage2,b" and "stage22,c" contain the tag
		// stage2.
		prefs.edit().putString("NotifList", "stage1,a:stage2,b:stage22,c:").commit();
		Notification posted = scheduled("7", "Come back!", "stage2");
		assertEquals("DevilSponge", shadowOf(posted).getContentTitle());
		assertEquals("Come back!", shadowOf(posted).getContentText());
		assertEquals(Uri.parse("android.resource://com.galridex.devilsponge/raw/notifsound"), posted.sound);
		assertEquals(AppActivity.class.getName(), tapTarget(posted));
		// Only the first entry that contains the tag goes.
		assertEquals("stage1,a:stage22,c:", prefs.getString("NotifList", null));
	}

	@Test
	public void loadedListIsUsedBeforeThePreferenceAndEmptyStaysEmpty() {
		prefs.edit().putString("NotifList", "stale,x:").commit();
		// This is copied into an ArrayList because Arrays.asList alone gives a fixed-size list,
		// and this list must shrink.
		CommonFunction._notifList = new ArrayList<Pair<String,String>>(Arrays.asList(
				new Pair<String,String>("daily", "1"), new Pair<String,String>("weekly", "2")));
		scheduled("3", "Daily bonus", "daily");
		assertEquals(1, CommonFunction._notifList.size());
		// The preference is rewritten from the shrunk list, so the stale entry is replaced rather
		// than merged.
		assertEquals("weekly,2:", prefs.getString("NotifList", null));

		CommonFunction._notifList = null;
		prefs.edit().remove("NotifList").commit();
		// With neither a list nor a preference the notification is still posted, and the
		// preference ends as an empty string.
		assertEquals("Later", shadowOf(scheduled("4", "Later", "daily")).getContentText());
		assertEquals("", prefs.getString("NotifList", null));
	}

	@Test
	public void alarmReplacesItsNotificationAndOpensTheApp() {
		alarm("first");
		Notification posted = alarm("second");
		assertEquals(1, shadowOf(manager).size());
		// This title differs from the one NotificationCenter uses.
		assertEquals("ミユキSNS", shadowOf(posted).getContentTitle());
		assertEquals("second", shadowOf(posted).getContentText());
		assertEquals(AppActivity.class.getName(), tapTarget(posted));
	}
}
