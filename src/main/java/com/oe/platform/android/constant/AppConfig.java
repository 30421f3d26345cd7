/*
 * Holds app state for the whole process in static fields: connection flags, a one-slot
 * pending-data handoff, a keyed store of pending objects, and the target list whose listeners are
 * told of adds and removals. It also keeps the chosen language with its locale switching, plus
 * weather lookup tables and a placeholder value. There is no instance state, so every caller sees
 * the same values.
 */
package com.oe.platform.android.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

import com.oe.platform.android.cache.PathCache;
import com.oe.platform.android.entity.Target;
import com.oe.platform.android.entity.WeatherInfo;
import com.oe.platform.android.image.DeviceIconLoader;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ConfigRefresher;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AppConfig {

    public static PathCache roomCover = new PathCache("roomCover");
    public static DeviceIconLoader imageCache = new DeviceIconLoader();
    public static boolean connected = false;
    public static boolean syncing = false;
    /**
     * TitleBarFragment reads this flag, and its close button sets it to false, after which no page
     * shows the Bluetooth message.
     */
    public static boolean autoConnect = true;

    private static ArrayList<Target> targets = new ArrayList<>();

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, Object> pendingObjects = new HashMap<>();

    public static Object removeObject(final int targetType) {
        return pendingObjects.remove(targetType);
    }

    public static void putObject(final int targetType, final Object objValue) {
        pendingObjects.put(targetType, objValue);
    }

    public static long lastUpdateTime = 0L;

    /**
     * Returns a copy taken under the lock, so callers can iterate while other threads add or
     * remove.
     */
    public static ArrayList<Target> getTargets() {
        synchronized (targets) {
            return new ArrayList<>(targets);
        }
    }

    /**
     * Duplicates, judged by Target.equals, are not added; listeners are called after the lock is
     * released.
     */
    public static void addTarget(final Target target) {
        synchronized (targets) {
            if (!targets.contains(target)) {
                targets.add(target);
            }
        }

        targetListeners.dispatch(listener -> notifyTargetAdded(target, listener));
    }

    private static void notifyTargetRemoved(final Target target, final TargetListener listener) {
        listener.onTargetRemoved(target);
    }

    public static void removeTarget(final Target target) {
        // Unlike add, removal and clear, hasTargets does not lock the list.
        final boolean removed;
        synchronized (targets) {
            removed = targets.remove(target);
        }
        // Listeners hear only about targets that were actually in the list.
        if (removed) {
            targetListeners.dispatch(listener -> notifyTargetRemoved(target, listener));
        }
    }

    private static void notifyTargetAdded(final Target target, final TargetListener listener) {
        listener.onTargetAdded(target);
    }


    public static boolean hasTargets() {
        return !targets.isEmpty();
    }

    /**
     * Clears the list without notifying listeners.
     */
    public static void clearTargets() {
        synchronized (targets) {
            targets.clear();
        }
    }

    public static CallbackList<TargetListener> targetListeners = new CallbackList<>();

    /**
     * Single slot, null until the first setPendingData. Example: set(a), then set(b), then
     * takePendingData returns b, and a second take returns null.
     */
    private static BitUtils.MutableRef<Object> pendingData = null;

    public static void setPendingData(final Object value) {
        if (pendingData == null) {
            pendingData = new BitUtils.MutableRef<>(value);
        } else {
            pendingData.value = value;
        }
    }

    public static Object takePendingData() {
        if (pendingData == null) {
            return null;
        } else {
            Object value = pendingData.value;
            pendingData.value = null;
            return value;
        }
    }

    public interface TargetListener {
        void onTargetAdded(final Target target);

        void onTargetRemoved(final Target target);
    }


    /**
     * -1 means the value has not been read from preferences yet; getLanguage loads it lazily with
     * default 0.
     */
    private static int languageIndex = -1;

    /**
     * language must be a key of languageOptions (0, 1 or 2), because applyLocale looks it up and
     * dereferences the result. The method saves the choice, updates the resources of both this
     * context and the application context, then refreshes the config.
     */
    public static void setLanguage(int language, final Context context) {
        languageIndex = language;
        AppHelper.putPrefInt("config", "appLanguage", language);
        applyLocale(context);
        applyLocale(context.getApplicationContext());

        ConfigRefresher.refresh();
    }

    private static void applyLocale(final Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        // Also changes the JVM default locale. Option 0 holds the default captured when AppConfig
        // was loaded, so follow-system restores that locale instead of reading the system again.
        Locale.setDefault(configuration.locale = languageOptions.get(languageIndex).locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static int getLanguage() {
        if (languageIndex == -1) languageIndex = AppHelper.getPrefInt("config", "appLanguage", 0);
        return languageIndex;
    }


    /**
     * Ordering and equality use the id alone; locale and name do not count.
     */
    public static class LanguageOption implements Comparable {
        public final int id;
        public final Locale locale;
        public final int nameResId;

        public LanguageOption(int id, Locale locale, int nameResId) {
            this.id = id;
            this.locale = locale;
            this.nameResId = nameResId;
        }

        public int compareId(LanguageOption other) {
            return this.id - other.id;
        }


        @Override
        public int compareTo(Object o) {
            // Raw Comparable: comparing with anything other than a LanguageOption throws
            // ClassCastException.
            return compareId((LanguageOption) o);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            LanguageOption other = (LanguageOption) obj;
            return this.id == other.id;
        }

        @Override
        public int hashCode() {
            return id;
        }
    }


    public static final HashMap<Integer, LanguageOption> languageOptions = new HashMap<>();

    static {
        languageOptions.put(0, new LanguageOption(0, Locale.getDefault(), R.string.follow_sys));
        languageOptions.put(1, new LanguageOption(1, Locale.SIMPLIFIED_CHINESE, R.string.chinese));
        languageOptions.put(2, new LanguageOption(2, Locale.ENGLISH, R.string.english));
    }

    /**
     * Maps a weather code to a two-element array: index 0 is the Chinese text and index 1 the
     * English. Codes run from 0 to 35, plus 53 and 99, and a missing code gives null. 99 is the
     * unknown code and also the WeatherValue default.
     */
    public static HashMap<Integer, String[]> weatherDescriptions = new HashMap<Integer, String[]>() {{
        put(0, new String[]{"晴", "Clear"});
        put(1, new String[]{"多云", "Partly cloudy"});
        put(2, new String[]{"阴", "Cloudy"});
        put(3, new String[]{"阵雨", "Shower"});
        put(4, new String[]{"雷阵雨", "Thunderstorm"});
        put(5, new String[]{"雷阵雨并伴有冰雹", "Thunderstorms with hail"});
        put(6, new String[]{"雨夹雪", "Sleet"});
        put(7, new String[]{"小雨", "Drizzle"});
        put(8, new String[]{"中雨", "Moderate rain"});
        put(9, new String[]{"大雨", "Heavy rain"});
        put(10, new String[]{"暴雨", "Rainstorm"});
        put(11, new String[]{"大暴雨", "Heavy rain"});
        put(12, new String[]{"特大暴雨", "Heavy rain"});
        put(13, new String[]{"阵雪", "Snow shower"});
        put(14, new String[]{"小雪", "Snow"});
        put(15, new String[]{"中雪", "Snow"});
        put(16, new String[]{"大雪", "Heavy snow"});
        put(17, new String[]{"暴雪", "Heavy snow"});
        put(18, new String[]{"雾", "Fog"});
        put(19, new String[]{"冻雨", "Freezing rain"});
        put(20, new String[]{"沙尘暴", "Sandstorm"});
        put(21, new String[]{"小雨-中雨", "Rain - moderate rain"});
        put(22, new String[]{"中雨-大雨", "Moderate rain - heavy rain"});
        put(23, new String[]{"大雨-暴雨", "Moderate rain - heavy rain"});
        put(24, new String[]{"暴雨-大暴雨", "Moderate rain - heavy rain"});
        put(25, new String[]{"大暴雨-特大暴雨", "Moderate rain - heavy rain"});
        put(26, new String[]{"小雪-中雪", "Snow - heavy snow"});
        put(27, new String[]{"中雪-大雪", "Snow - heavy snow"});
        put(28, new String[]{"大雪-暴雪", "Snow - heavy snow"});
        put(29, new String[]{"浮沉", "Dust"});
        put(30, new String[]{"扬沙", "Jansha"});
        put(31, new String[]{"强沙尘暴", "Sandstorm"});
        put(32, new String[]{"飑", "Tornado"});
        put(33, new String[]{"龙卷风", "Tornado"});
        put(34, new String[]{"若高吹雪", "Snow"});
        put(35, new String[]{"轻雾", "Light fog"});
        put(53, new String[]{"霾", "Haze"});
        put(99, new String[]{"未知", "Unknown"});
    }};

    /**
     * Built from the clock at the time AppConfig is first loaded.
     */
    public static final Util.Gap startTime = new Util.Gap(System.currentTimeMillis());

    public static class WeatherValue {

        /**
         * The constructor overwrites temperature, unit, code and text, so only humidity and
         * windSpeed keep these defaults. MIN_VALUE is the smallest positive value, not a negative
         * one.
         */
        public double temperature = Float.MIN_VALUE;
        public String unit = "℃";
        public int code = 99;
        public String text = "- -";
        public double humidity = 0;
        public double windSpeed = 0f;

        public WeatherValue(String text, double temperature, String unit, int code) {
            this.temperature = temperature;
            this.unit = unit;
            this.code = code;
            this.text = text;
        }
    }

    /**
     * A single shared placeholder whose public fields can be changed, and any change is seen by
     * every user.
     */
    public static final WeatherValue unknownWeather = new WeatherValue("- -", Double.MIN_VALUE, "℃", 99);

    public static WeatherInfo weatherInfo = null;
}
