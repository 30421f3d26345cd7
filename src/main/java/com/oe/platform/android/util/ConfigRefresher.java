/*
 * Holds six shared search choices as static fields, which stay null until refresh() first runs.
 * Each run builds new items with labels read in the current language. The values 0 to 5 tell the
 * choices apart.
 */
package com.oe.platform.android.util;

import com.oe.platform.android.main.R;
import com.peldebex.widget.SearchView;

/**
 * The search choices whose labels follow the app language; refresh() rebuilds them after the
 * language changes (AppConfig.setLanguage).
 */
public class ConfigRefresher {
    public static SearchView.SearchItem<Integer> searchAll;
    public static SearchView.SearchItem<Integer> searchByName;
    public static SearchView.SearchItem<Integer> searchByType;
    public static SearchView.SearchItem<Integer> searchByArea;
    public static SearchView.SearchItem<Integer> searchOnline;
    public static SearchView.SearchItem<Integer> searchOffline;

    /**
     * Replaces the items rather than changing them. A list that kept the old objects still shows
     * the old labels until it reads these fields again.
     */
    public static void refresh() {
        searchAll = new SearchView.SearchItem<>(0, AppHelper.getString(R.string.all));
        searchByName = new SearchView.SearchItem<>(1, AppHelper.getString(R.string.search_by_name));
        searchByType = new SearchView.SearchItem<>(2, AppHelper.getString(R.string.search_by_type));
        searchByArea = new SearchView.SearchItem<>(3, AppHelper.getString(R.string.room));
        searchOnline = new SearchView.SearchItem<>(4, AppHelper.getString(R.string.online));
        searchOffline = new SearchView.SearchItem<>(5, AppHelper.getString(R.string.offline));
    }
}
