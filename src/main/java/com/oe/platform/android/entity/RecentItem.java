/*
 * Records an item the user recently operated (a device, group, room or scene, told apart by type)
 * with a weight and a last-operation time, and sorts such items by weight, then by recency. Items
 * are rebuilt from JSON by fromString, count as equal by id alone, and resolve their id to a UniId
 * through the local network.
 */
package com.oe.platform.android.entity;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;

import org.json.JSONObject;

public class RecentItem implements Comparable<RecentItem>
{
    public static final int TYPE_DEVICE  = 0;
    public static final int TYPE_GROUP   = 1;
    public static final int TYPE_ROOM    = 2;
    public static final int TYPE_SCENE   = 3;
    public int              id;
    public int              weight;
    public int              type;
    /**
     * Starts at creation time; fromString overwrites it with the stored value and updateLastOpTs
     * moves it to now.
     */
    public long             lastOpTs     = System.currentTimeMillis();

    public RecentItem(int id, int weight, int type)
    {
        this.id = id;
        this.weight = weight;
        this.type = type;
    }

    /**
     * Needs a JSON object with id, weight, type and lastOpTs; bad JSON or any missing key is
     * swallowed and yields null, so callers must check for null.
     */
    public static RecentItem fromString(String data)
    {
        try
        {
            JSONObject json = new JSONObject(data);
            int id = json.getInt("id");
            int weight = json.getInt("weight");
            int type = json.getInt("type");
            long lastOpTs = json.getLong("lastOpTs");
            RecentItem item = new RecentItem(id, weight, type);
            item.setLastOpTs(lastOpTs);
            return item;
        }catch(Exception ignore){}
        return null;
    }

    /**
     * Higher weight sorts first; on equal weight the later lastOpTs sorts first, e.g. weights 3
     * and 5 put the 5 ahead, and equal weights with times 100 and 200 put the 200 ahead.
     */
    @Override
    public int compareTo(RecentItem target)
    {
        if(target.weight == this.weight)
            return Long.compare(target.lastOpTs, this.lastOpTs);
        //else
        return target.weight - this.weight;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only id is compared, so a device and a group with the same id count as equal.
        if(obj instanceof RecentItem)
        {
            RecentItem other = (RecentItem)obj;
            return this.id == other.getId();
        }
        //else
        return false;
    }

    public int getId()
    {
        return id;
    }

    public long getLastOpTs()
    {
        return lastOpTs;
    }

    public int getType()
    {
        return type;
    }

    public UniId getUniId()
    {
        // id is the device's short id in the current network.
        com.ws.up.frame.network.GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
        return network == null ? null : network.getUniIdByShortId(id);
    }

    public int getWeight()
    {
        return weight;
    }

    public boolean isGroup()
    {
        return type == TYPE_GROUP;
    }

    /**
     * Puts the UniId hash in the upper 32 bits and id in the lower 32; the mask keeps a negative
     * id from sign-extending over the hash, e.g. hash 1 and id 5 give 0x0000000100000005. Returns
     * the caller's fallback when no UniId resolves.
     */
    public long longHashCode(long alarmReplaceValue)
    {
        UniId uniId = getUniId();
        if(null == uniId)
            return alarmReplaceValue;
        //else
        long hash = uniId.hashCode();
        return (hash << 32) | (id & 0xFFFFFFFFL);
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setLastOpTs(long lastOpTs)
    {
        this.lastOpTs = lastOpTs;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setWeight(int weight)
    {
        this.weight = weight;
    }

    public String toString()
    {
        return ("{id:" + id + ", weight:" + weight + ", type:" + type + ", lastOpTs:" + lastOpTs + "}");
    }

    public void updateLastOpTs()
    {
        this.lastOpTs = System.currentTimeMillis();
    }
}
