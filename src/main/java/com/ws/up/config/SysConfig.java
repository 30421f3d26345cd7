/*
 * Holds app-wide settings: static feature flags, server and crash-report locations, and the
 * current UpdateInfo. Each instance also holds a description of the user's phone as a network
 * device, which the constructor fills from device info with fixed id, type, role and build values.
 * save and restore carry six of the flags, the UpdateInfo and the phone's device id through a
 * state map. On restore, a random id is made when the stored one has no value, and the update info
 * is marked valid. Because most fields are static, restoring any instance changes them for the
 * whole process.
 */
package com.ws.up.config;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.NetworkModels;
import com.dalvetec.utils.DeviceInfo;
import com.dalvetec.utils.ISRUtil;
import com.dalvetec.utils.ISaveRestore;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class SysConfig implements ISaveRestore {
    public static boolean maintainLastRgbcw;
    public static boolean featureB;
    public static boolean featureC = true;
    public static boolean autoClearReconnLe;
    public static boolean featureE;
    public static boolean featureF;
    public static boolean defGradientLighting = true;
    public static boolean doNotDisturbEnabled = true;
    public static boolean supportNotValidDev = true;
    public static boolean supportConnNotOwnDev = true;
    public static boolean featureK;
    public static boolean featureL = true;
    public static boolean featureM;
    public static boolean featureN;
    public static boolean useShortHeartbeat;
    public static boolean sendStopEnabled;
    public static boolean keepIpcVerifyCode; // false: the IPC verify code is not kept in the stored device config
    public static boolean featureP;
    public static boolean featureQ;
    public static boolean featureR;
    public static boolean featureS;
    public static boolean featureT = true;
    public static boolean featureU;
    public static final UniId APP_ID = new UniId(-9184949154172468984L, -9194554360698738586L);
    private static boolean useTestServer = true;
    /**
     * Both hosts follow useTestServer, which is fixed when the class loads, unless the settings
     * sync.apiHost and sync.apiUrl (system properties) name another server.
     */
    public static String apiHost = System.getProperty("sync.apiHost", useTestServer ? "bapi.vendor.example" : "192.168.1.227");
    public static String apiUrl  = System.getProperty("sync.apiUrl", useTestServer ? "https://api.vendor.example" : "http://192.168.1.227");
    public static String appUrl = "https://app.vendor.example";
    public static String domainSuffix = ".vendor.example";
    public static final String crashReportDir = "CoreData" + File.pathSeparator + "ErrReports";
    public static String crashReportUrl = "feedback.vendor.example/CrashReport/Android/X-Light/";
    public static String crashLogName = "crashes.log";
    public static String crashUploadUrl = "feedback.vendor.example/exec.php";
    public static String crashFilePrefix = "crash";
    public static String crashFileExt = ".log";
    /**
     * Static, so every SysConfig shares one UpdateInfo, and restore replaces it for all of them.
     */
    public static UpdateInfo updateInfo = new UpdateInfo();
	public LinkedList<Object> pendingItems = new LinkedList<Object>();
	// User's device info
	public NetworkModels.DeviceInfo phoneConfig = new NetworkModels.DeviceInfo(new UniId(0L, 0L));
    public SysConfig() {
        phoneConfig.shortId= 0x8000;
        phoneConfig.setType(NetworkModels.DeviceCatalog.SmartDeviceType.defaultType);
        phoneConfig.role = 0;
        phoneConfig.idProtVer = 3;
        NetworkModels.CacheRecord cacheRec = new NetworkModels.CacheRecord(phoneConfig);
        Map<String, String> info = DeviceInfo.getDeviceInfo();
        // Brand and model joined by a space; a brand X and model Y give "X Y".
        phoneConfig.name = info.get("brand") + " " + info.get("model");
        cacheRec.deviceDesc = info.toString();
        // Map toString gives "{k=v, ...}"; dropping the first and last characters removes the
        // braces, so "{brand=X, model=Y}" becomes "brand=X, model=Y".
        cacheRec.deviceDesc = cacheRec.deviceDesc.substring(1, cacheRec.deviceDesc.length() - 1);
        // 0x100000000L is 2^32, one past the largest unsigned 32-bit value; UpdateInfo uses the
        // same number as noVersion.
        cacheRec.currentBuild = 0x100000000L;
        phoneConfig.applyCacheRecord(cacheRec);
    } /* constructor */


    public static int getZoneOffset(long timeMs) {
        // Offset from UTC in milliseconds for the default zone at the given instant, including any
        // daylight saving in effect then; a zone at UTC+8 gives 28800000.
        return TimeZone.getDefault().getOffset(timeMs);
    } /* getZoneOffset */
    public static int getZoneOffset(TimeZone timeZone) {
        // Same offset, but for the given zone at the current time.
        return timeZone.getOffset(System.currentTimeMillis());
    }
    public static boolean usesDaylightTime() {
        return TimeZone.getDefault().useDaylightTime();
    }

    //region Persistence
    @Override
    public void save(Map<String, Object> state) {
      // Feature configuration:
      ISRUtil.put(autoClearReconnLe, "ENABLE_AUTO_CLEAR_RECONN_LE", state);
      // Keys must match the ones read in restore character for character, including their
      // spelling.
      ISRUtil.put(maintainLastRgbcw, "ENABLE_MAINTAIN_LAST_RGBCW",  state);
      ISRUtil.put(doNotDisturbEnabled, "ENABLE_DO_NOT_DISTURB",  state);
      ISRUtil.put(defGradientLighting, "ENABLE_DEF_GRADIANT_LIGHTING",  state);
      ISRUtil.put(supportNotValidDev, "ENABLE_SUPPORT_NOT_VALID_DEV",  state);
      ISRUtil.put(supportConnNotOwnDev, "ENABLE_SUPPORT_CONN_NOT_OWN_DEV",  state);
      // Update Info:
      ISRUtil.put(updateInfo, "updateInfo", state);
      // User phone device:
      ISRUtil.put(phoneConfig.devId.toString(), "userPhoneConfig.devId", state);
    } /* save */

    public void setUpdateValid(boolean valid){
        // Writes the shared static UpdateInfo, so the change is seen by every SysConfig.
        updateInfo.valid = valid;
    }

    @Override
    public Object restore(Map<String, Object> state) {
      // Feature configuration:
      autoClearReconnLe = ISRUtil.restore(autoClearReconnLe, "ENABLE_AUTO_CLEAR_RECONN_LE", state);
      maintainLastRgbcw = ISRUtil.restore(maintainLastRgbcw, "ENABLE_MAINTAIN_LAST_RGBCW",  state);
      doNotDisturbEnabled = ISRUtil.restore(doNotDisturbEnabled, "ENABLE_DO_NOT_DISTURB",  state);
      defGradientLighting = ISRUtil.restore(defGradientLighting, "ENABLE_DEF_GRADIANT_LIGHTING",  state);
      supportNotValidDev = ISRUtil.restore(supportNotValidDev, "ENABLE_SUPPORT_NOT_VALID_DEV",  state);
      supportConnNotOwnDev = ISRUtil.restore(supportConnNotOwnDev, "ENABLE_SUPPORT_CONN_NOT_OWN_DEV",  state);
      // Update Info:
      updateInfo = ISRUtil.restore(updateInfo, "updateInfo", state);
      // User phone device:
      phoneConfig.devId = new UniId(ISRUtil.restore(phoneConfig.devId.toString(), "userPhoneConfig.devId", state));
      // An id without a value is replaced by one built from a random UUID string, and that id is
      // what the next save writes.
      if (!phoneConfig.devId.hasValue()) {
          phoneConfig.devId = new UniId(UUID.randomUUID().toString());
      }
      // UpdateInfo.restore can leave valid false; here it is forced back to true.
      if (!isUpdateValid()){
          setUpdateValid(true);
      }
      return this;
    }
    public boolean isUpdateValid(){
        return updateInfo.isValid();
    }

    /**
     * Describes where update files live and tracks the last seen version. valid and
     * welcomePageDisplayed are both derived from lastVer by initVersionState.
     */
    public final static class UpdateInfo implements ISaveRestore {
        //region Update file configuration
        public final String appName;
        public final String serverHost;
        public final String[] pathPrefixes;
        public final String defaultPath;
        public final String[] versionFileNames;
        public final String defaultVersionFile;
        public final String charset;
        public final long noVersion;
        public final int channel;
        private boolean valid;
        public long lastVer;
        private boolean pending;
        // Welcome Page displayed
        private boolean welcomePageDisplayed;
        //endregion

        public UpdateInfo() {
            // Must be set before initVersionState, which compares lastVer with it.
            noVersion = 0x100000000L;
            // lastVer is still 0 here, so valid and welcomePageDisplayed come out false and
            // lastVer becomes noVersion. The lines below then reset lastVer to 0 and valid to
            // true.
            initVersionState();
            appName = "Demo-Brand";
            serverHost = "openfileserver.vendor.example";
            pathPrefixes = new String[]{"/Apps/Android/X-Light/",
                    "/Apps/Android/W-Light/",
                    "/Apps/Android/Smart-Light/",
                    "/Apps/Android/Customed-Light/" + appName + "/"
            };
            // Each default is the first entry of its list.
            defaultPath = pathPrefixes[0];
            versionFileNames = new String[]{"x_light_ver.json", "light_ver.json"};
            defaultVersionFile = versionFileNames[0];
            charset = "UTF-8";

            channel = 1;
            lastVer = 0;
            pending = false;
            valid = true;
            welcomePageDisplayed= false;
        } /* constructor */

        private void initVersionState() {
            // A restored lastVer of 5 gives valid false and welcomePageDisplayed false, then
            // lastVer becomes noVersion. A lastVer equal to noVersion gives both true.
            valid = (lastVer == noVersion);
            // This overwrites any welcomePageDisplayed value just read in restore.
            welcomePageDisplayed = valid;
            if (lastVer != noVersion) {
                lastVer = noVersion;
            }
        } /* initVersionState */

        public String getVersion(){
            // A fixed string, not derived from lastVer; BugReportWriter puts it in its report
            // header.
            return "1.0.0";
        }

        @Override
        public void save(Map<String, Object> state) {
            ISRUtil.put(lastVer, "lastVer", state);
            // restore reads the same key spelling, so the two must change together.
            ISRUtil.put(welcomePageDisplayed, "welcomePageDisped", state);
        }

        @Override
        public Object restore(Map<String, Object> state) {
            lastVer = ISRUtil.restore(lastVer, "lastVer", state);
            welcomePageDisplayed = ISRUtil.restore(welcomePageDisplayed, "welcomePageDisped", state);
            // Runs after reading so that valid reflects the restored lastVer.
            initVersionState();
            return this;
        } /* restore */

        public boolean isValid() {
            return valid;
        }

        @Override
        public String toString() {
            // Joins host, default path and version file with no separator added, so the path's own
            // leading and trailing slashes form the URL path.
            return serverHost + defaultPath + defaultVersionFile;
        }
    }

}
