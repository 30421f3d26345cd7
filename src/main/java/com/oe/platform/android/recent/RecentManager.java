/*
 * Keeps a most-recently-used list of short ids for the current user and network, capped at 15
 * entries. itemMap holds the entries by short id, and items mirrors them as a sorted list for the
 * pages. load fills both from PrefsStore, touch and remove change them, and save writes itemMap
 * back. Changes are announced through ChangeListener.notifyChanged.
 */
package com.oe.platform.android.recent;

import android.os.Looper;

import com.oe.platform.android.entity.RecentItem;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.PrefsStore;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class RecentManager {
    public static ArrayList<RecentItem> items = new ArrayList<>();
    public static ArrayList<ChangeListener> listeners = new ArrayList<>();
    /**
     * Set by rebuild to the weight of the item sorted last; left unchanged when the list is empty.
     */
    public static int weight;
    private static LinkedHashMap<Integer, RecentItem> itemMap = new LinkedHashMap<>();

    /**
     * Feeds hash into the item at index. An index past the end returns hash unchanged, for example
     * index 3 with two items.
     */
    public static long getHash(int index, long hash) {
        if (index >= items.size()) {
            return hash;
        }

        return items.get(index).longHashCode(hash);
    }

    public static void load() {
        // items are what the recent pages' adapters show: they change on the main thread, and the pages are told
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppHelper.postToMainThread(RecentManager::load);
            return;
        }
        GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
        // Without a local network, the placeholder name still gives load a key.
        String networkName = network != null ? network.getNetworkName() : "<__NONE__>";
        itemMap = PrefsStore.loadRecentItems(AppHelper.getContext(), Account.getInstance().getUserId(), networkName, 0);
        // No stored map: start empty without notifying; touch(0) below then seeds an entry and
        // notifies.
        if (itemMap == null) {
            itemMap = new LinkedHashMap<>();
            items.clear();
        } else {
            rebuild();
            for (ChangeListener listener : listeners) {
                listener.notifyChanged();
            }
        }

        if (items.isEmpty()) {
            // An empty list always gets one entry, for short id 0.
            touch(0);
        }
    }

    public static void touch(int shortId) {
        // A known id only gets a fresh timestamp; its position changes only through the sort
        // below.
        if (itemMap.containsKey(shortId)) {
            itemMap.get(shortId).setLastOpTs(System.currentTimeMillis());
        } else {
            // At 15 entries, the item sorted last is dropped from both the list and the map before
            // the new one is added, so the count stays at 15.
            if (itemMap.size() >= 15) {
                itemMap.remove(items.remove(items.size() - 1).getId());
            }

            // With no current network the node counts as not found.
            GlobalNetwork network = CoreData.getInstance().networkManager.getLocalNetwork();
            boolean online = network != null && network.getNodeByShortId(shortId) != null;
            // Online is recorded as 1 when the current network knows the node, and 0 otherwise.
            RecentItem item = new RecentItem(shortId, 0, online ? 1 : 0);
            itemMap.put(shortId, item);
            items.add(item);
        }
        //sort
        Collections.sort(items);
        for (ChangeListener listener : listeners) {
            listener.notifyChanged();
        }
    }

    public static void rebuild() {
        items.clear();
        // Copies the map's values in insertion order and then sorts them, so the final order
        // depends only on how RecentItem compares.
        for (int key : itemMap.keySet()) {
            items.add(itemMap.get(key));
        }
        //sort
        Collections.sort(items);

        if (!items.isEmpty()) {
            RecentManager.weight = items.get(items.size() - 1).getWeight();
        }
    }

    public static boolean remove(int id) {
        // An unknown id returns false and notifies no one.
        if (!itemMap.containsKey(id)) {
            return false;
        } else {
            itemMap.remove(id);
        }

        //rebuild
        rebuild();

        if (listeners == null || listeners.isEmpty()) {
            return true;
        }

        for (ChangeListener listener : listeners) {
            listener.notifyChanged();
        }
        return true;
    }

    //保存
    public static void save() {
        // Uses the same user id, network name and slot 0 that load reads with.
        PrefsStore.saveObjectByKey(AppHelper.getContext(), Account.getInstance().getUserId(), CoreData.getInstance().networkManager.getLocalNetwork().getNetworkName(),
                0, itemMap);
    }

    public interface ChangeListener {
        void notifyChanged();
    }
}
