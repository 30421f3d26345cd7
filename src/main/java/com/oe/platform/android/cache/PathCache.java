/*
 * Stores one text path per network and room pair in a table of the shared "data" database; the
 * constructor names the table. Reads and writes are both posted to the main thread through
 * AppHelper. A read reports through a callback, which gets null when no row matches or the query
 * throws.
 */
package com.oe.platform.android.cache;

import android.database.Cursor;

import com.oe.platform.android.callback.StringCallback;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.PortableOrm;

public class PathCache
{
	private static final String tag = "a";

	private final String table;

	/**
	 * Static, so every PathCache instance shares one database handle and differs only in its
	 * table.
	 */
	private static final transient PortableOrm.SqlDatabase db = new PortableOrm.SqlDatabase("data");

	public PathCache(String name)
	{
		table = name;
		// The composite primary key keeps at most one path per netId and roomId, which lets
		// storePath overwrite it with replace into.
		db.execute("create table if not exists " + name + " (netId varchar(50) not null,roomId varchar(50) not null, path text not null,primary key(netId,roomId))", new Object[0]);
	}

	public void fetchPath(UniId netId, UniId spaceId, StringCallback call)
	{
		AppHelper.runOnMainThread(() -> queryPath(netId, spaceId, call));
	}

	public void savePath(UniId netId, UniId spaceId, String path)
	{
		AppHelper.runOnMainThread(() -> storePath(netId, spaceId, path));
	}

	private static void readPath(StringCallback call, Cursor cursor)
	{
		// Only the first row is read; with no row the callback still runs, with null.
		String path = null;
		if(cursor.moveToNext())
		{
			path = cursor.getString(cursor.getColumnIndex("path"));
		}
		call.onResponse(path);
		cursor.close();
	}

	private void queryPath(UniId netId, UniId spaceId, StringCallback call)
	{
		try
		{
			db.query("select path from " + table + " where netId=? and roomId=?", new Object[]{netId, spaceId},
							cursor -> readPath(call, cursor));
		}
		catch(Exception e)
		{
			call.onResponse(null);
		}
	}

	private void storePath(UniId netId, UniId spaceId, String path)
	{
		db.execute("replace into " + table + " values(?,?,?)", new Object[]{netId, spaceId, path});
	}
}
