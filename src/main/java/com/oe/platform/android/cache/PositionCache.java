/*
 * Keeps an integer sort position per network and room pair in a table of the shared "data"
 * database. getPos reads one value and returns it directly, giving 0 when no row exists.
 * savePositions writes a whole list of room items in one transaction, overwriting pairs that
 * already exist.
 */
package com.oe.platform.android.cache;

import android.database.Cursor;

import com.oe.platform.android.styles.sim.SimRoomFragment;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.PortableOrm;

import java.util.List;

public class PositionCache
{
	private static final String tag = "b";

	private final String table;

	private static final transient PortableOrm.SqlDatabase db = new PortableOrm.SqlDatabase("data");

	public PositionCache(String name)
	{
		table = name;
		db.execute("create table if not exists " + name + " (netId varchar(50) not null,roomId varchar(50) not null, pos integer,primary key(netId,roomId))", new Object[0]);
	}

	/**
	 * 获取空间位置索引
	 */
	public int getPos(UniId netId, UniId spaceId)
	{
		// The counter starts at 0, which getPos returns unchanged when the query finds no row.
		BitUtils.Counter pos = new BitUtils.Counter(0);
		db.query("select pos from " + table + " where netId=? and roomId=?", new Object[]{netId, spaceId},
						cursor -> readPos(pos, cursor));
		return pos.value;
	}

	public void savePositions(List<SimRoomFragment.RoomItem> list)
	{
		// One transaction around the loop groups the replace into statements instead of applying
		// them one room at a time.
		db.beginTransaction();
		for(SimRoomFragment.RoomItem item: list)
			db.execute("replace into " + table + " values(?,?,?)", new Object[]{item.room.networkId, item.room.tagId,
							item.sortIndex});
		db.commitTransaction();
	}

	private static void readPos(BitUtils.Counter pos, Cursor cursor)
	{
		if(cursor.moveToNext())
			pos.value = cursor.getInt(cursor.getColumnIndex("pos"));
		cursor.close();
	}
}
