/*
 * Keeps app-wide appearance and session settings as static state, backed by the SharedPreferences
 * files "acc", "config", "mdconfig" and "default_app_conf" and by CoreData's config store. Most
 * getters are lazy: a static cache field starts at a sentinel (-1, 0 or null), is filled from
 * preferences or app config on first read, and is returned after that, while setters write through
 * to preferences and update the cache. init must run before any method that reads appContext.
 * findActiveNetwork picks a network the user still belongs to and passes it to
 * switchNetworkStrict, which resets per-network UI state and stores the chosen id under the user
 * name.
 */
package com.oe.platform.android.recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oe.platform.android.constant.AppConfig;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.NetworkUiHelper;
import com.oe.platform.android.util.NetworkUtil;
import com.oe.platform.android.util.PrefsStore;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.TintedProgressDialog;
import com.ws.api.Account;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.config.ConfigStore.ProductRecord;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels.Members.UserRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AppSettings {
    public static boolean enabled;
    private static final String TAG = "b";
    /**
     * Used by the theme color, home style and persistAccount methods; those throw
     * NullPointerException if init has not run, while other methods use AppHelper.getContext() or
     * CoreData.application instead.
     */
    private static Context appContext;
    private static final String PREF_MODULE_CONFIG = "mdconfig";
    private static boolean contextLocked = false;
    private static List<String> cachedModules = null;
    /**
     * -1 means not yet worked out; because the field is public, assigning it directly skips the
     * app-template lookup in getThemeType.
     */
    public static int themeType = -1;
    /**
     * -1 means not cached; opaque white (0xFFFFFFFF) is also -1 as an int, so a white theme color
     * is re-read from preferences on every call.
     */
    private static int cachedThemeColor = -1;
    private static int cachedHomeStyle = -1;
    /**
     * Holds the zero id until findActiveNetwork or switchNetworkStrict assigns a real one.
     */
    public static UniId currentNetworkId = new UniId(0L, 0L);
    /**
     * 0 means not measured yet, so a lookup that really returns 0 is repeated on each call.
     */
    private static int cachedStatusBarHeight = 0;
    private static int cachedNavBarHeight = 0;
    /**
     * Null means not loaded; getCommonBlocks fills it only with the default list, while
     * setCommonBlocks can set any list.
     */
    private static ArrayList<String> cachedCommonBlocks = null;

    /**
     * Replaces the stored context on every call as long as contextLocked is false.
     */
    public static void init(Context context) {
        if (!contextLocked) {
            appContext = context;
        }
    }

    /**
     * The white-status-bar flag defaults to false, so this stays false until
     * setWhiteStatusBg(true) has been called, even with theme type 0.
     */
    public static boolean isDefaultTheme() {
        return getThemeType() == 0 && isWhiteStatusBg();
    }

    public static void setWhiteStatusBg(boolean bool) {
        AppHelper.putPrefBoolean("acc", "whiteStatusBg", bool);
    }

    public static boolean isWhiteStatusBg() {
        return AppHelper.getPrefBoolean("acc", "whiteStatusBg", false);
    }

    public static boolean switchNetwork(GlobalNetwork globalNetwork) {
        return switchNetworkStrict(globalNetwork, false);
    }

    /**
     * If the network manager refuses the switch, the user sees a toast, and currentNetworkId and
     * every cache stay untouched. On success, the per-network flag and status maps and the
     * AppConfig targets are cleared so state from the previous network is not shown. The new id is
     * then saved at index 3 under the current user name, and findActiveNetwork later reads that
     * saved id back through PrefsStore.loadUniId.
     */
    public static boolean switchNetworkStrict(GlobalNetwork globalNetwork, boolean force) {
        if (!CoreData.getInstance().networkManager.switchNetwork(globalNetwork, force)) {
            AppHelper.showShortToastRes(R.string.switch_later);
            return false;
        }
        currentNetworkId = globalNetwork.getNetworkId();
        NetworkUiHelper.flagsById.clear();
        NetworkUiHelper.statusById.clear();
        AppConfig.clearTargets();

        PrefsStore.saveObjectByIndex(AppHelper.getContext(), Account.getInstance().userName, 3, currentNetworkId);
        return true;
    }

    public static void setTitleColor(int color) {
        AppHelper.putPrefInt("acc", "titleColor", color);
    }

    public static int getTitleColor() {
        // When no color has been stored, the blackTitleBar color resource is returned.
        return AppHelper.getPrefInt("acc", "titleColor", AppHelper.getColor(R.color.blackTitleBar));
    }

    /**
     * A null product record makes getName throw, and the catch turns that into "", the same as a
     * missing name.
     */
    public static String getNetworkDescription(UniId uniId) {
        try {
            String description = CoreData.getInstance().appConfigStore.getProduct(uniId).getName();
            if (description == null) {
                return "";
            }
            return description;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The new color takes effect at once as the default tint for TintImageView and
     * TintedProgressDialog. It also fills the cache, so getThemeColor returns it without reading
     * preferences.
     */
    public static void setThemeColor(int themeColor) {
        TintImageView.setDefaultTintColor(themeColor);
        TintedProgressDialog.defaultColor = themeColor;
        cachedThemeColor = themeColor;
        appContext.getSharedPreferences("acc", 0).edit().putInt("themeColor", themeColor).apply();
    }

    /**
     * Gives the same result as getNetworkDescription, but checks for a null record explicitly
     * instead of relying on the catch.
     */
    public static String getNetworkName(UniId uniId) {
        String str = "";
        try {
            ProductRecord productRecord = CoreData.getInstance().appConfigStore.getProduct(uniId);
            if (productRecord != null) {
                String name = productRecord.getName();
                if (name != null) {
                    str = name;
                }
            }
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * Looks up an internal dimension by name; if that lookup throws, defaultDp is converted to
     * pixels instead.
     */
    public static int getDimenPixels(String str, int defaultDp) {
        try {
            return (int) NetworkUtil.getInternalDimen(AppHelper.getContext(), str);
        } catch (Exception e) {
            e.printStackTrace();
            return AppHelper.dpToPx((float) defaultDp);
        }
    }

    public static void saveCommonBlocks(ArrayList<String> arrayList) {
        // Stores ArrayList.toString(), so ["a", "b"] is saved as "[a, b]", and getCommonBlocks
        // later parses that text with JSONArray. The in-memory cache is not updated here.
        AppHelper.putPrefString("config", "common_block_config", arrayList.toString());
    }

    public static void setCommonBlocks(ArrayList<String> blocks) {
        cachedCommonBlocks = blocks;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isDemoMode() {
        return false;
    }

    /**
     * Worked cases: type 1 gives the green default and type 2 the blue default, whatever was
     * saved. Any other type reads the saved "themeColor" and falls back to the simplicity default
     * color. The chosen value is cached for later calls.
     */
    public static int getThemeColor() {
        int color;
        if (cachedThemeColor != -1) {
            return cachedThemeColor;
        }
        switch (getThemeType()) {
            case 1:
                color = appContext.getResources().getColor(R.color.greenDefault);
                break;
            case 2:
                color = appContext.getResources().getColor(R.color.blueDefault);
                break;
            default:
                color = appContext.getSharedPreferences("acc", 0).getInt("themeColor", appContext.getResources().getColor(R.color.simplicityDefaultThemeColor));
                break;
        }
        cachedThemeColor = color;
        return cachedThemeColor;
    }

    /**
     * Writes only when the value differs from the cache; the cache starts at -1, so the first call
     * with any style other than -1 always writes.
     */
    public static void setHomeStyle(int homeStyle) {
        if (cachedHomeStyle != homeStyle) {
            appContext.getSharedPreferences("acc", 0).edit().putInt("homeStyle", homeStyle).apply();
            cachedHomeStyle = homeStyle;
        }
    }

    /**
     * A read does not fill the cache, so until setHomeStyle runs, every call reads preferences,
     * and a missing key gives 0.
     */
    public static int getHomeStyle() {
        if (cachedHomeStyle != -1) {
            return cachedHomeStyle;
        }
        return appContext.getSharedPreferences("acc", 0).getInt("homeStyle", 0);
    }

    public static void persistAccount() {
        // The account JSON is saved under the key "acc" inside the preference file also named
        // "acc".
        appContext.getSharedPreferences("acc", 0).edit().putString("acc", Account.getInstance().toJson()).apply();
    }

    /**
     * Worked cases: a null template id gives 0, ID_HOME gives 1 and ID_ALT_2 gives 2. The test on
     * the ID_ALT line is true for every id except ID_ALT_2, so ID_ALT and any unknown id give 0.
     * Any exception, such as missing app config, also gives 0, and every outcome is cached in
     * themeType.
     */
    public static int getThemeType() {
        if (themeType != -1) {
            return themeType;
        }
        try {
            UniId id = CoreData.getInstance().appConfigStore.getAppConfig().appTemplate.templateId;
            if (id != null) {
                if (id.equals(KnownIds.ID_HOME)) {
                    themeType = 1;
                } else if (id.equals(KnownIds.ID_ALT) || !id.equals(KnownIds.ID_ALT_2)) {
                    themeType = 0;
                } else {
                    themeType = 2;
                }
            } else {
                themeType = 0;
            }
            return themeType;
        } catch (Exception e) {
            themeType = 0;
            return 0;
        }
    }

    public static GlobalNetwork findActiveNetwork() {
        // A saved id for this user name takes the place of the in-memory currentNetworkId before
        // the lookup.
        UniId loadUniId = PrefsStore.loadUniId(AppHelper.getContext(), Account.getInstance().userName);
        if (loadUniId != null) {
            currentNetworkId = loadUniId;
        }
        GlobalNetwork network = CoreData.getInstance().networkManager.getNetwork(currentNetworkId);
        UniId userId = new UniId(Account.getInstance().getUserId());
        // The remembered network is rejected when the current user is no longer a member of it.
        if (network != null && !network.hasUser(userId)) {
            network = null;
        }
        if (network != null) {
            UserRecord fullUser = network.getRole(userId);
            // A quit time of 0 or less means the user never left, and a time in the future means
            // they have not left yet. For example, a quitUtc of 1000 with the clock past 1000
            // drops the network.
            if (fullUser.getQuitUtc() > 0 && fullUser.getQuitUtc() <= System.currentTimeMillis()) {
                network = null;
            }
        }
        if (network == null) {
            // As a fallback, the user's networks are scanned in map order, and the first one they
            // have not left is used; the loop stops as soon as network is non-null.
            Map<UniId, GlobalNetwork> relatedNetwork = CoreData.getInstance().networkManager.getUserNetworks(userId);
            if (relatedNetwork.size() > 0) {
                Iterator<GlobalNetwork> it = relatedNetwork.values().iterator();
                while (network == null && it.hasNext()) {
                    GlobalNetwork next = it.next();
                    UserRecord role = next.getRole(userId);
                    if (role.getQuitUtc() <= 0 || role.getQuitUtc() > System.currentTimeMillis()) {
                        network = next;
                    } else {
                        network = null;
                    }
                }
            }
        }
        if (network != null) {
            // The result of switchNetwork is ignored, so the network is returned even when the
            // switch was refused and only a toast was shown.
            switchNetwork(network);
        }
        return network;
    }

    public static String getAccountName() {
        try {
            String name = CoreData.getInstance().accountServer.getAccountName();
            // A null name and any exception both give "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * On a cache miss, the saved per-user JSON under "mdconfig" is read. If nothing is saved, the
     * app template keeps the supported names from the default list, falling back to the full list,
     * and the result is saved as JSON for next time. Otherwise the saved JSON is parsed. An empty
     * or null result always becomes the default list, and an exception returns a fresh default
     * list without caching it.
     */
    public static List<String> getModuleList() {
        if (cachedModules != null && !cachedModules.isEmpty()) {
            return cachedModules;
        }
        String[] defaults = {"home", "device", "group", "scene", "timer", "security", "statistic", "project", "room", "store", "information", "bbs", "setting"};
        try {
            String prefString = AppHelper.getPrefString(PREF_MODULE_CONFIG, Account.getInstance().getUserId(), null);
            Gson gson = new Gson();
            if (TextUtils.isEmpty(prefString)) {
                cachedModules = CoreData.getInstance().appConfigStore.getAppConfig().getAppTemplate().buildSupportModels(defaults).models;
                if (cachedModules == null || cachedModules.isEmpty()) {
                    cachedModules = getDefaultModules();
                }
                AppHelper.putPrefString(PREF_MODULE_CONFIG, Account.getInstance().getUserId(), gson.toJson(cachedModules));
            } else {
                cachedModules = (List) gson.fromJson(prefString, new TypeToken<List<String>>() {
                }.getType());
            }
            if (cachedModules == null || cachedModules.isEmpty()) {
                cachedModules = getDefaultModules();
            }
            return cachedModules;
        } catch (Exception e) {
            e.printStackTrace();
            return getDefaultModules();
        }
    }

    public static List<String> getDefaultModules() {
        String[] defaults = {"home", "device", "group", "scene", "timer", "security", "statistic", "project", "room", "store", "information", "bbs", "setting"};
        // Builds a new mutable list on each call, so a caller can change it without affecting
        // later calls.
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, defaults);
        return arrayList;
    }

    public static boolean isChineseLocale() {
        // Compares the country of the current configuration locale with "CN", ignoring case.
        return "CN".equalsIgnoreCase(AppHelper.getContext().getResources().getConfiguration().locale.getCountry());
    }

    public static int getDefaultStyle() {
        return 3;
    }

    public static int getStatusBarHeight() {
        if (cachedStatusBarHeight == 0) {
            // Falls back to 25dp converted to pixels when the platform dimension cannot be read.
            cachedStatusBarHeight = getDimenPixels("status_bar_height", 25);
        }
        return cachedStatusBarHeight;
    }

    public static int getNavigationBarHeight() {
        if (cachedNavBarHeight == 0) {
            // Falls back to 48dp converted to pixels when the platform dimension cannot be read.
            cachedNavBarHeight = getDimenPixels("navigation_bar_height", 48);
        }
        return cachedNavBarHeight;
    }

    /**
     * The branch is chosen by the runtime type of defValue. A null default or an unlisted type
     * returns defValue unchanged. A Double is read back as a float, so a stored 0.1 comes back as
     * 0.10000000149011612. If the value was stored under a different type, SharedPreferences
     * throws ClassCastException.
     */
    public static <TYPE> TYPE getPref(String str, TYPE defValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            if (defValue instanceof String) {
                return (TYPE) prefs.getString(str, (String) defValue);
            }
            if (defValue instanceof Boolean) {
                return (TYPE) Boolean.valueOf(prefs.getBoolean(str, (Boolean) defValue));
            }
            if (defValue instanceof Long) {
                return (TYPE) Long.valueOf(prefs.getLong(str, (Long) defValue));
            }
            if (defValue instanceof Integer) {
                return (TYPE) Integer.valueOf(prefs.getInt(str, (Integer) defValue));
            }
            if (defValue instanceof Double) {
                return (TYPE) Double.valueOf(prefs.getFloat(str, ((Double) defValue).floatValue()));
            }
            if (defValue instanceof Float) {
                return (TYPE) Float.valueOf(prefs.getFloat(str, (Float) defValue));
            }
        }
        return defValue;
    }

    /**
     * Unsupported value types are returned without being written. Double is narrowed to float,
     * which matches how getPref reads it back.
     */
    public static <TYPE> TYPE putPref(String str, TYPE value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (value instanceof String) {
                edit.putString(str, (String) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(str, (Boolean) value);
            } else if (value instanceof Long) {
                edit.putLong(str, (Long) value);
            } else if (value instanceof Integer) {
                edit.putInt(str, (Integer) value);
            } else if ((value instanceof Double) || (value instanceof Float)) {
                edit.putFloat(str, ((Number) value).floatValue());
            } else {
                return value;
            }
            edit.apply();
        }
        return value;
    }

    public static SharedPreferences getPrefs() {
        // Uses CoreData.application rather than appContext, so getPref and putPref work even
        // before init.
        return CoreData.application.getSharedPreferences("default_app_conf", 0);
    }

    /**
     * ID_HOME, ID_ALT and ID_ALT_2 are the template ids compared in getThemeType.
     */
    public static final class KnownIds {
        public static final UniId ID_HOME = new UniId("01247009-9853-8644-7af4-967426796421");
        public static final UniId ID_ALT = new UniId("01247009-7864-9853-8644-967426796421");
        public static final UniId ID_ALT_2 = new UniId("01247009-7864-9853-8644-967426796422");
        public static final UniId ID_D = new UniId(
                "3457293f-f8f6-48e4-8646-fb86092b6d0a"
        );
        public static final UniId ID_E = new UniId(
                "25fe24da-293c-45eb-b479-ffdcb2ab770d"
        );
        public static final UniId ID_F = new UniId(
                "8645c859-f4eb-4647-9a6b-cb870c82c214"
        );
        public static final UniId ID_G = new UniId(
                "78090d8d-d14f-4417-8561-839f2829a3ad"
        );
    }

    public static ArrayList<String> getDefaultCommonBlocks() {
        // Builds a new list on each call, in this fixed order.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("service");
        arrayList.add("msg");
        arrayList.add("device");
        arrayList.add("group");
        arrayList.add("room");
        arrayList.add("scene");
        arrayList.add("security");
        arrayList.add("timer");
        arrayList.add("music");
        arrayList.add("env");
        return arrayList;
    }

    /**
     * A saved JSON array is parsed and returned but not cached, so each call parses it again until
     * setCommonBlocks runs. A parse error wipes the saved string, so the next call goes straight
     * to the defaults. Only the default list is put in the cache.
     */
    public static ArrayList<String> getCommonBlocks() {
        if (cachedCommonBlocks != null) {
            return cachedCommonBlocks;
        }
        String prefString = AppHelper.getPrefString("config", "common_block_config", "");
        if (!TextUtils.isEmpty(prefString)) {
            try {
                JSONArray jSONArray = new JSONArray(prefString);
                ArrayList<String> arrayList = new ArrayList<>();
                for (int i = 0; i < jSONArray.length(); i++) {
                    arrayList.add(jSONArray.getString(i));
                }
                return arrayList;
            } catch (JSONException e) {
                e.printStackTrace();
                AppHelper.putPrefString("config", "common_block_config", "");
            }
        }
        cachedCommonBlocks = getDefaultCommonBlocks();
        return cachedCommonBlocks;
    }
}
