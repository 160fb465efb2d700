/*
 * Holds one static list shared between the notification receiver and its tests.
 */
package com.galridex.gameengine;

import android.util.Pair;

import java.util.List;

/**
 * State shared by the game's notification code. _notifList holds the pending notifications
 * once they are loaded, each matched by its first field; while it is null,
 * NotificationCenter works on the "NotifList" preference instead.
 */
public class CommonFunction {

	/**
	 * Static, so it outlives each receiver call; tests reset it to null.
	 */
	public static List<Pair<String,String>> _notifList = null;

}
