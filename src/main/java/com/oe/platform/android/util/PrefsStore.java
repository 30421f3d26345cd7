/*
 * Reads and writes values in SharedPreferences files opened as name + ".xml", storing objects as
 * Gson JSON and per-id values under keys built from a prefix, a fixed tag and UniId.toString().
 * Paired methods must build the same key: saveIdStringAsync, removeIdStringAsync and
 * loadStringForId share prefix + "4" + uid, and saveIdInt and loadIdInt share prefix + "5" + uid.
 * saveObjectByKey writes the key loadRecentItems reads when given the same prefix and index. The
 * async and saveObject methods wrap the put in a task passed to TaskScheduler.
 */
package com.oe.platform.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oe.platform.android.entity.RecentItem;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.TaskScheduler;

import java.util.LinkedHashMap;

public class PrefsStore {

	/**
	 * Reads the UniId stored as JSON under key "3".
	 */
	public static UniId loadUniId(Context context, String name) {
		// The file is opened as name + ".xml", like every method here, so callers pass the bare
		// name.
		final Gson gson = new Gson();
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		String uniIdJson;

		uniIdJson = preferences.getString("3", "");
		UniId uniId = gson.fromJson(uniIdJson, UniId.class);
		return uniId;
	}

	public static String loadStringForId(Context context, String name, String prefix, UniId uid) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		// Returns null when nothing was stored for this prefix and uid.
		String ret = preferences.getString(prefix + "4" + uid.toString(), null);
		return ret;
	}

	public static LinkedHashMap<Integer, RecentItem> loadRecentItems(Context context, String name, String prefix, int max) {
		final Gson gson = new Gson();
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		// The key is prefix followed by max, the same key saveObjectByKey writes for key = prefix
		// and index = max; a missing key falls back to "{}", which parses to an empty map.
		String json = preferences.getString(prefix + max, "{}");
		// The TypeToken carries the generic types, so Gson builds Integer keys and RecentItem
		// values instead of generic ones.
		LinkedHashMap<Integer, RecentItem> ids = gson.fromJson(json, new TypeToken<LinkedHashMap<Integer, RecentItem>>(){}.
				getType());
		return ids;
	}

	public static void saveObjectByIndex(Context context, String name, int index, Object data) {
		// The task captures the caller's context and data; the put itself is done in
		// putObjectByIndex.
		TaskScheduler.getInstance().execute(() -> putObjectByIndex(context, name, index, data));
	}

	public static void saveObjectByKey(Context context, String name, String key, int index, Object data) {
		TaskScheduler.getInstance().execute(() -> putObjectByKey(context, name, key, index, data));
	}

	public static void saveIdInt(Context context, String name, String prefix, UniId uid, int value) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		// Unlike the string saves, this write is made on the calling thread; apply() still commits
		// to disk in the background.
		preferences.edit().putInt(prefix + "5" + uid.toString(), value).apply();
	}
	public static void saveIdStringAsync(Context context, String name, String prefix, UniId uid, String data) {
		TaskScheduler.getInstance().execute(() -> putIdString(context, name, prefix, uid, data));
	}

	private static void putObjectByIndex(Context context, String name, int index, Object data) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		// The bare index is the key, so index 7 writes key "7".
		preferences.edit().putString("" + index, new Gson().toJson(data)).apply();
	}

	private static void putObjectByKey(Context context, String name, String key, int index, Object data) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		preferences.edit().putString(key + index, new Gson().toJson(data)).apply();
	}


	public static void removeIdStringAsync(Context context, String name, String prefix, UniId uid) {
		TaskScheduler.getInstance().execute(() -> removeIdString(context, name, prefix, uid));
	}

	private static void putIdString(Context context, String name, String prefix, UniId uid, String data) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		preferences.edit().putString(prefix + "4" + uid.toString(), data).apply();
	}

	public static int loadIdInt(Context context, String name, String prefix, UniId uid) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		// -1 comes back when no value was saved for this prefix and uid, so a stored -1 cannot be
		// told apart from an absent one.
		int ret = preferences.getInt(prefix + "5" + uid.toString(), -1);
		return ret;
	}

	private static void removeIdString(Context context, String name, String prefix, UniId uid) {
		SharedPreferences preferences = context.getSharedPreferences(name + ".xml",
				Context.MODE_PRIVATE);
		// Removes exactly the key putIdString writes for the same prefix and uid.
		preferences.edit().remove(prefix + "4" + uid.toString()).apply();
	}
}
