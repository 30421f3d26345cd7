/*
 * Gathers device details into string maps. getDeviceInfo builds a fixed set of keys from
 * android.os.Build plus a ROM label from getRomName, which reads the system build.prop and, when
 * none of its markers match, asks getprop. fillDeviceInfo adds the app's version and then every
 * readable field of android.os.Build under its own field name.
 */
package com.dalvetec.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DeviceInfo {
    private static final String TAG = "h";

    /**
     * The last four keys are present but always empty, and "name" holds the same value as "user".
     */
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> rawMap = new HashMap<String, String>();
        rawMap.put("os", "Android");
        rawMap.put("user", android.os.Build.USER);
        rawMap.put("model", android.os.Build.MODEL);
        rawMap.put("brand", android.os.Build.BRAND);
        rawMap.put("Build", Integer.toString(android.os.Build.VERSION.SDK_INT));
        rawMap.put("version", android.os.Build.VERSION.RELEASE);
        rawMap.put("id", android.os.Build.ID);
        rawMap.put("name", android.os.Build.USER);
        rawMap.put("rom", getRomName());
        rawMap.put("imei", "");
        rawMap.put("mac.eth", "");
        rawMap.put("mac.wifi", "");
        rawMap.put("mac.bt", "");
        return rawMap;
    }

    /**
     * Changes rawMap in place. versionName falls back to the text "null", and versionCode is the
     * number as a string; if the package lookup fails, both keys are left out.
     */
    public static void fillDeviceInfo(Map<String, String> rawMap, Context context) {
        PackageInfo pkgInfo;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (null != pkgInfo) {
                String versionName = pkgInfo.versionName;
                if (null == versionName) {
                    versionName = "null";
                }
                String versionCode = pkgInfo.versionCode + "";
                rawMap.put("versionName", versionName);
                rawMap.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // android.os.Build
        for (Field field : android.os.Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // Fields whose value is null, and any that cannot be read without an instance,
                // throw here and are skipped. Names such as MODEL differ in case from
                // getDeviceInfo's "model", so both keys sit side by side.
                String value = field.get(null).toString();
                String name = field.getName();
                rawMap.put(name, value);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks the markers in a fixed order and returns the first match. The default label is kept
     * when none match or when build.prop cannot be read.
     */
    private static String getRomName () {
        String rom = "unknow";
        Properties prop = new Properties();
        try {
            FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
            fis.close();

            if(prop.containsKey("ro.miui.ui.version.code") || prop.containsKey("ro.miui.ui.version.name")) {
                rom = "miui " + prop.getProperty("ro.miui.ui.version.name");
            } else if(prop.containsKey("ro.build.hw_emui_api_level")) {
                rom = "EMUI " + prop.getProperty("ro.build.hw_emui_api_level");
            } else if(prop.containsKey("persist.sys.use.flyme.icon") || prop.containsKey("ro.meizu.setupwizard.flyme")
                    || prop.containsKey("ro.flyme.published")) {
                rom = "Flyme " + prop + " " + prop.getProperty("ro.build.display.id");
            } else {
                String opporom = readSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(opporom)) {
                    rom = "coloros";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rom;
    }

    /**
     * Runs getprop for one name and returns the first line of its output. It returns null when
     * there is no output and an empty string when the command cannot be run; the process is
     * destroyed afterwards.
     */
    private static String readSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            line = "";
            ex.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

}
