/*
 * CategoryPage whose url is built here for a bundled web page instead of passed in. updateDivider
 * uses this.network, or the global network when that is null. With no network or no short id list
 * it pops back and returns an empty string. Otherwise it builds a JSON-like query with the network
 * id, comma-joined short ids, a time range, the access token and the language, ending in the
 * "#/mainData" route.
 */
package com.oe.platform.android.styles.sim;

import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.constant.AppConfig.LanguageOption;
import com.ws.api.Account;
import com.ws.up.frame.network.GlobalNetwork;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.collections.CollectionsKt;

public final class WebMainDataFragment extends CategoryPage {
    @Override
    protected String updateDivider(){
        GlobalNetwork globalNetwork;
        ArrayList<Integer> shortIdList;
        globalNetwork = this.network;
        if (globalNetwork == null) {
            globalNetwork = getGlobalNetwork();
        }
        if (globalNetwork != null) {
            shortIdList = globalNetwork.getShortIdList();
        }
        else{
            shortIdList = null;
        }
        // Also reached when no network could be resolved, since shortIdList stays null then.
        if (shortIdList == null) {
            popBack();
            return "";
        }
        // A limit of -1 means no truncation, so "..." is never appended; for example [3, 7]
        // becomes "3,7".
        String shortIds = CollectionsKt.joinToString(shortIdList, ",", "", "", -1, "...", null);
        Date date = new Date();
        // Moves the date to 23:59:59 today in local time; milliseconds keep their current value.
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("file:///android_asset/dist/index.html");
        stringBuilder.append("?{\"isMobile\":true,");
        stringBuilder.append("\"netId\":\"");
        // Uses the network resolved above, which may be the fallback global network.
        stringBuilder.append(globalNetwork.getNetworkId());
        stringBuilder.append("\",\"shortIds\":\"");
        stringBuilder.append(shortIds);
        stringBuilder.append("\",\"range\":{\"start\":");
        // 259200000 ms is 3 days, so the range starts 72 hours before the end of today.
        stringBuilder.append(date.getTime() - 259200000L);
        stringBuilder.append(",\"end\":");
        stringBuilder.append(date.getTime());
        stringBuilder.append("},");
        stringBuilder.append("\"accessToken\":\"");
        Account account = Account.getInstance();
        stringBuilder.append(account.getAccessToken());
        stringBuilder.append("\",\"lang\":\"");
        LanguageOption languageOption = AppConfig.languageOptions.get(AppConfig.getLanguage());
        Locale locale = languageOption == null ? null : languageOption.locale;
        // Falls back to the device's default language when the option or its locale is missing.
        stringBuilder.append(locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage());
        stringBuilder.append("\"}");
        stringBuilder.append("#/mainData");

        return stringBuilder.toString();
    }

    private HashMap viewCache;

    public void clearViewCache(){
        if (viewCache != null){
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
