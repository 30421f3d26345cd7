package com.ws.up.frame.config;

import com.ws.up.frame.ProcCodes;
import com.ws.up.frame.ProcMessages;
import com.ws.up.frame.UniId;
import com.dalvetec.utils.CallbackList;
import com.dalvetec.utils.FileUtils;
import com.dalvetec.utils.HttpApiPool;
import com.dalvetec.utils.PairKey;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Vendor manager for devices, brands & products configuration. */
public class VendorManager {
    private static final String TAG = "d";
    /** The cached config path, written on each app-run config pull. */
    private String cachedConfigPath = null;
    /** The asset config path bind to app run. */
    private String assetConfigPath = null;

    /** Listener of vendor configuration updates. */
    public interface VendorListener {
        /** When application configurations update. */
        void onAppConfig(UniId appId, ConfigStore.AppRecord app);
        /** When a device configuration update. */
        void onConfig(UniId deviceId, ConfigStore.DeviceProductConfig config);
        /** When a brand record update. */
        void onBrand(UniId brandId, ConfigStore.BrandRecord brand);
        /** When a product record update. */
        void onProduct(UniId productId, ConfigStore.ProductRecord product);
        /** When manager enabled. */
        void onReady();
    }

    /**
     * Productions are keyed by their section's start id only, so two sections with the same start
     * id occupy one entry and the later one replaces the earlier.
     */
    protected TreeMap<PairKey<Long, Long>, ConfigStore.ProductionRecord> productionRanges = new TreeMap<>((s1, s2) -> compareRange(s1, s2));
    protected Map<UniId, ConfigStore.ProductRecord> products = new HashMap<>();
    protected Map<UniId, ConfigStore.DeviceRecord> assignments = new HashMap<>();
    protected Map<UniId, ConfigStore.BrandRecord> brands = new HashMap<>();
    /** App configuration. */
    private ConfigStore.AppRecord appConfig = null;
    /** Last update time of the loaded config. */
    protected long lastUpdateUtc = 0;
    /** Do enable the {@link VendorManager}. */
    private boolean enabled = false;
    /** Config store of the app user. */
    private ConfigStore cache = null;
    /** List of listeners for config ready events. */
    public CallbackList<VendorListener> listeners = new CallbackList<>();

    /** A cache of config for devices. */
    protected Util.TimedCache<UniId, ConfigStore.DeviceProductConfig> configCache = new Util.TimedCache<>(120000L, 3000L, 300, this::reloadConfig);
    /** Throttle frequently app/run config pulling. */
    Util.Gap pullThrottle = new Util.Gap(60000L);

    /** Compare two production range pair.
     * @param s1    First range.
     * @param s2    Second production range.
     * @return      Comparison result. */
    private static int compareRange(PairKey<Long, Long> s1, PairKey<Long, Long> s2) {
        // Only the start id is compared and the end id is ignored. Any two pairs with equal starts
        // count as the same key, which is what lets findProduction probe with (id, id).
        if (s1.first.equals(s2.first))
            return 0;
        return s1.first > s2.first ? 1 : -1;
    }

    /** Reload device configuration for expire cache. */
    private ConfigStore.DeviceProductConfig reloadConfig(UniId key, ConfigStore.DeviceProductConfig previous, long lastBuildAt) {
        // First the cached config, then the default one
        ConfigStore.DeviceProductConfig it = getCachedConfig(key);
        if (null == it)
            it = getDefaultConfig(key);

        // Ids whose shrunk form is not full are re-pulled once more than 15000 ms have passed
        // since their last touch. Full ids follow the stamp cache's expiry instead.
        boolean isShrink = !key.toShrunk().toUniId().equals(key);
        if (null == it || (isShrink ? cache.stampCache.millisSinceUpdate(key) > 15000 : cache.stampCache.needsRefresh(key)))
            pullConfig(key, null);

        // The locally found config, possibly null, is returned at once. A pull started above
        // delivers its result later through the caches and listeners, not through this return
        // value.
        return it;
    }

    /** Dummy callbacks. */
    private static void ignoreStatus(int status, String message) {}

    private static void ignoreBrand(int status, String message, ConfigStore.BrandRecord brand) {}

    private static void ignoreConfig(int status, String message, ConfigStore.DeviceProductConfig config) {}

    private static void ignoreProduct(int status, String message, ConfigStore.ProductRecord product) {}

    /** Pull the latest config from server. Results will notify listeners and cache. */
    private void pullRunConfig(final UniId userId, UniId appId, ProcCodes.ResultCallback cb) {
        // A null callback is swapped for a no-op so every path below can call it unconditionally.
        final ProcCodes.ResultCallback callback = cb != null ? cb : VendorManager::ignoreStatus;
        if (!enabled) {
            callback.Ret(ProcCodes.FAILED, "Not enabled vendor manager pull anything...");
            return;
        }

        // The stamp is touched before the request is sent. This lets sinceTouched-based checks
        // hold off repeated pulls while one is still in flight.
        cache.stampCache.touch(appId);
        Fetches.Apps.AppRequest req = new Fetches.Apps.AppRequest(userId, appId);
        req.send((s, m, request, response) -> handleRunConfig(callback, s, m, request, response));
    }

    /** Pull a product configuration with given productId.
     * @param userId    The user identification reference.
     * @param productId The product unique identification reference.
     * @param cb        The callback of results. */
    private void pullProduct(final UniId userId, UniId productId, final ProcCodes.ResultCallbackOne<ConfigStore.ProductRecord> cb) {
        final ProcCodes.ResultCallbackOne<ConfigStore.ProductRecord> callback = cb != null ? cb : VendorManager::ignoreProduct;
        if (!enabled) {
            callback.Ret(ProcCodes.FAILED, "Not enabled vendor manager pull anything...", null);
            return;
        }

        cache.stampCache.touch(productId);
        Fetches.Products.ProductRequest req = new Fetches.Products.ProductRequest(userId, productId);
        req.send((s, m, request, response) -> handleProductPull(callback, userId, productId, s, m, request, response));
    }

    /** Request server for assigned production record.
     * @param deviceId  The reference of device to get its product configuration.
     * @param cb        Callback results for {@link ConfigStore.DeviceProductConfig} or null. */
    private void pullConfig(final UniId deviceId, ProcCodes.ResultCallbackOne<ConfigStore.DeviceProductConfig> cb) {
        final ProcCodes.ResultCallbackOne<ConfigStore.DeviceProductConfig> callback = cb != null ? cb : VendorManager::ignoreConfig;
        if (!enabled) {
            callback.Ret(ProcCodes.FAILED, "Not enabled vendor manager pull anything...", null);
            return;
        }
        // Pull it.
        cache.stampCache.touch(deviceId);
        // This is captured before the request. The handler then knows whether the device had a
        // cached record before this pull, even though it rewrites the cache itself.
        boolean cachedFlag = null != getCachedConfig(deviceId);
        Fetches.DeviceProductions.DeviceProductionRequest req;
        (req = new Fetches.DeviceProductions.DeviceProductionRequest(appConfig.userId, deviceId)).send((s, m, request, response) -> handlePullResult(deviceId, req, callback, cachedFlag, s, m, request, response));
    }

    /** Handle device config pulling result. */
    private void handlePullResult(final UniId deviceId, Fetches.DeviceProductions.DeviceProductionRequest req, ProcCodes.ResultCallbackOne callback,
                                  boolean cachedFlag, int s, String m, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        // The transport status is folded into only SUCCESS or ERROR here.
        int result = s == ProcCodes.SUCC ? ProcMessages.ProcTableA.SUCCESS : ProcMessages.ProcTableA.ERROR;
        // Do offline device management
        if (result == ProcMessages.ProcTableA.REMOVED) {
            cache.deviceCache.remove(deviceId);
            return;
        }

        // Notify listeners immediately
        // 成功, 通知数据；中间或失败再读取默认值，判断本地有否以及产线？
        if (result == ProcMessages.ProcTableA.SUCCESS && req.deviceProduction != null) {
            try {
                ConfigStore.DeviceProductConfig config = new ConfigStore.DeviceProductConfig(deviceId, req.deviceProduction,
                        getProductFor(req.deviceProduction.userId, req.deviceProduction._productId));
                ConfigStore.DeviceRecord last = cache.deviceCache.findOne(deviceId);
                // The cache is written and listeners are notified only on a new device or a
                // changed version. The caller's callback below is invoked either way.
                if (null == last || last.lastUpdateUtc != req.deviceProduction.lastUpdateUtc) {
                    cache.deviceCache.put(deviceId, req.deviceProduction);
                    listeners.dispatch(listener -> notifyConfig(deviceId, config, listener));
                }
                callback.Ret(ProcCodes.SUCC, "Use pulled.", config);

                // 是否用户预制的设备？
                if (!cachedFlag && req.deviceProduction.userId.equals(appConfig.userId))
                    TaskScheduler.getInstance().post(this::pullAppConfig);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Device config not exist and read the default.
        // 编号不存在，读取默认值
        ConfigStore.DeviceProductConfig config = getDefaultConfig(deviceId);
        // When the pull fails or the record cannot be parsed, a product-derived default is still
        // reported as SUCC. Only when no default exists is the failure passed on.
        if (null != config)
            callback.Ret(ProcCodes.SUCC, "Use config default", config);
        else {
            callback.Ret(result, response != null ? response.reason : "Unknown error", null);
        }
    }

    private static void notifyBrand(UniId id, ConfigStore.BrandRecord brand, VendorListener listener) {
        listener.onBrand(id, brand);
    }

    private static void notifyConfig(UniId id, ConfigStore.DeviceProductConfig config, VendorListener listener) {
        listener.onConfig(id, config);
    }

    private static void notifyProduct(UniId id, ConfigStore.ProductRecord product, VendorListener listener) {
        listener.onProduct(id, product);
    }

    private void handleRunConfig(ProcCodes.ResultCallback callback, int s, String m, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        int result = s == ProcCodes.SUCC ? ProcMessages.ProcTableA.SUCCESS : ProcMessages.ProcTableA.ERROR;
        // On a failed request this handler returns without invoking the callback, so the caller
        // hears nothing in that case.
        if (result != ProcMessages.ProcTableA.SUCCESS)
            return;
        String json = response.parseJson().optString("runConfig", null);
        if (json == null) {
            callback.Ret(ProcCodes.INTERNAL_ERROR, "Server reply not exist AppRunConfig.");
            return;
        }

        // Write to cache and use it.
        FileUtils.writeString(cachedConfigPath, json, true);

        // Use the new config and notify ui when done.
        if (!parseConfig(json)) {
            // The raw reply has already been written to the cached file by this point, whether or
            // not it parses.
            callback.Ret(ProcCodes.INTERNAL_ERROR, "Server reply not valid.");
            return;
        }
        callback.Ret(ProcCodes.SUCC, "Use pulled.");
    }

    private void handleBrandPull(ProcCodes.ResultCallbackOne callback, UniId userId, UniId tid, int s, String m, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        int result = s == ProcCodes.SUCC ? ProcMessages.ProcTableA.SUCCESS : ProcMessages.ProcTableA.ERROR;
        if (result != ProcMessages.ProcTableA.SUCCESS)
            return;

        // Update the environment for brand.
        JSONObject record = response.parseJson().optJSONObject("brand");
        if (record == null) {
            callback.Ret(ProcCodes.INTERNAL_ERROR, "Server reply not exist Brand.", null);
            return;
        }
        try {
            ConfigStore.BrandRecord brand = new ConfigStore.BrandRecord(record);
            // Update cache and notify listeners.
            ConfigStore.BrandRecord last = cache.brandCache.findOne(userId, tid);
            // As with devices, the cache is replaced and listeners are notified only when the
            // version differs. The callback always gets the pulled brand.
            if (null == last || last.lastUpdateUtc != brand.lastUpdateUtc) {
                cache.brandCache.put(userId, tid, brand);
                listeners.dispatch(listener -> notifyBrand(tid, brand, listener));
            }
            callback.Ret(ProcCodes.SUCC, "Use pulled.", brand);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.Ret(ProcCodes.INTERNAL_ERROR, "Server reply not valid.", null);
    }

    private void handleProductPull(ProcCodes.ResultCallbackOne callback, UniId userId, UniId productId, int s, String m, HttpApiPool.ApiRequest request, HttpApiPool.ApiResponse response) {
        int result = s == ProcCodes.SUCC ? ProcMessages.ProcTableA.SUCCESS : ProcMessages.ProcTableA.ERROR;
        if (result != ProcMessages.ProcTableA.SUCCESS)
            return;

        JSONObject record = response.parseJson().optJSONObject("product");
        if (record == null) {
            callback.Ret(ProcCodes.INTERNAL_ERROR, "Server reply not exist Product.", null);
            return;
        }
        try {
            ConfigStore.ProductRecord product = new ConfigStore.ProductRecord(record);
            // Update cache and notify listeners.
            ConfigStore.ProductRecord last = cache.productCache.findOne(userId, productId);
            // The cache is updated and onProduct is fired only for a new or re-versioned product.
            if (null == last || last.lastUpdateUtc != product.lastUpdateUtc) {
                cache.productCache.put(userId, productId, product);
                listeners.dispatch(listener -> notifyProduct(productId, product, listener));
            }
            callback.Ret(ProcCodes.SUCC, "Use pulled.", product);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.Ret(ProcCodes.INTERNAL_ERROR, "Server reply not valid.", null);
    }

    /** Notify a listener of the app config. */
    private void notifyAppConfig(VendorListener listener) {
        listener.onAppConfig(appConfig.appId, appConfig);
    }

    /**
     * A time counts as stale if it falls on a different day of the year from now, or lies more
     * than 24*60*60*1000 = 86,400,000 ms in the past. For example, 23:50 checked at 00:10 the next
     * day is stale after only 20 minutes.
     */
    private boolean isStale(long time) {
        Calendar old = Calendar.getInstance();
        Calendar cur = Calendar.getInstance();
        old.setTimeInMillis(time);
        return old.get(Calendar.DAY_OF_YEAR) != cur.get(Calendar.DAY_OF_YEAR) ||
                cur.getTimeInMillis() - time > 24 * 60 * 60 * 1000;
    }

    /* Parse product configuration dynamic data.
     * @param json  The configuration json data.
     * @return      false, if the configuration is not valid. */
    private boolean parseConfig(String json) {
        if (json == null) return false;
        try {
            JSONObject obj = new JSONObject(json);
            appConfig = new ConfigStore.AppRecord(obj.getJSONObject("app"));
            // Listeners are told about the app config 3000 ms later, on the scheduler. The notice
            // is posted even if parsing fails further down.
            TaskScheduler.getInstance().postDelayed(this::notifyListeners, 3000L);

            // Reload after user change
            if (null != cache && !cache.userId.equals(appConfig.userId))
                cache.refreshAll();
            // lastUpdateUtc is a required field; if it is missing, parsing aborts with
            // JSONException.
            lastUpdateUtc = obj.getLong("lastUpdateUtc");
            cache = new ConfigStore(appConfig.userId);
            // A stored entry is overwritten only when its recorded update time is not newer than
            // this file's lastUpdateUtc. This keeps a fresher per-record pull from being replaced
            // by older bundled data.
            if (cache.stampCache.lastUpdateTime(appConfig.appId) <= lastUpdateUtc) {
                cache.appCache.put(appConfig.userId, appConfig.appId, appConfig);
                cache.stampCache.setUpdateTime(appConfig.appId, lastUpdateUtc);
            }

            // Get products.
            JSONArray arr = obj.getJSONArray("products");
            // The in-memory maps are cleared before refilling. Records skipped by the stamp check
            // stay out of these maps and are served from the store caches instead. A JSON error
            // midway leaves the maps partly filled.
            products.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                ConfigStore.ProductRecord row = new ConfigStore.ProductRecord(jo);
                if (cache.stampCache.lastUpdateTime(row.productId) <= lastUpdateUtc) {
                    products.put(row.productId, row);
                    cache.stampCache.setUpdateTime(row.productId, lastUpdateUtc);
                    cache.productCache.put(row.userId, row.productId, row);
                }
            }

            // Get brands
            arr = obj.getJSONArray("brands");
            brands.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                ConfigStore.BrandRecord row = new ConfigStore.BrandRecord(jo);
                if (cache.stampCache.lastUpdateTime(row.brandId) <= lastUpdateUtc) {
                    brands.put(row.brandId, row);
                    cache.stampCache.setUpdateTime(row.brandId, lastUpdateUtc);
                    cache.brandCache.put(row.userId, row.brandId, row);
                }
            }

            // Get productions.
            arr = obj.getJSONArray("productions");
            productionRanges.clear();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jo = arr.getJSONObject(i);
                ConfigStore.ProductionRecord row = new ConfigStore.ProductionRecord(jo);
                for (int j = 0; j < row.sections.size(); j++) {
                    ConfigStore.ProductionRecord.Section s = row.sections.get(j);
                    // Every section of a production maps to the same record, so one production can
                    // cover several id ranges.
                    productionRanges.put(new PairKey<>(s.startId, s.endId), row);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean loadConfigFile(String path, boolean isAsset) {
        byte[] data = isAsset ? FileUtils.readAsset(path) : FileUtils.readCoreDataBytes(path);
        // The file bytes are decoded with the platform default charset. A missing file gives null
        // data and counts as a failed load.
        return data != null && parseConfig(new String(data));
    }

    /** Result callback of a throttled pull, updates the throttle. */
    private void onPullError(int status, String message) {
        // The throttle is reset when a throttled pull reports a result.
        pullThrottle.reset();
    }

    /** Pull brand arguments for named brand.
     * @param userId    The application userId.
     * @param brandId   The named brand reference.
     * @param cb        The callback for pulling result. */
    private void pullBrand(UniId userId, UniId brandId, final ProcCodes.ResultCallbackOne<ConfigStore.BrandRecord> cb) {
        final ProcCodes.ResultCallbackOne<ConfigStore.BrandRecord> callback = cb != null ? cb : VendorManager::ignoreBrand;
        if (!enabled) {
            callback.Ret(ProcCodes.FAILED, "Not enabled vendor manager pull anything...", null);
            return;
        }

        // Response callback.
        Fetches.Brands.BrandRequest req = new Fetches.Brands.BrandRequest(userId, brandId);
        req.send((s, m, request, response) -> handleBrandPull(callback, userId, brandId, s, m, request, response));
    }

    /** Pull the app-run config when the last update is stale, throttled against frequent pulling. */
    private void checkForUpdate() {
        // No pull is made unless lastUpdateUtc is stale by isStale's rule.
        if (!isStale(lastUpdateUtc))
            return;
        if (!pullThrottle.tryPass())
            return;

        // appConfig must already be set by a successful parseConfig before this runs.
        pullRunConfig(appConfig.userId, appConfig.appId, this::onPullError);
    }

    /** Pull the latest app-run config ignore result callback or exceptions. */
    private void pullAppConfig() {
        pullRunConfig(appConfig.userId, appConfig.appId, null);
    }

    /** Find the production record with given production deviceId.
     * @param deviceId  To find the production reference.
     * @return Production record, or null if not found. */
    private ConfigStore.ProductionRecord findProduction(UniId deviceId) {
        // The shrunk id is looked up in the ranges. With sections [100,199] and [300,399], id 150
        // floors to [100,199] and is found. Id 250 also floors to [100,199], but 250 > 199, so it
        // gives null. Id 50 has no floor and gives null.
        long id = deviceId.toShrunk().getValue();
        PairKey<Long, Long> key = new PairKey<>(id, id);
        PairKey<Long, Long> floor = productionRanges.floorKey(key);
        // floorKey guarantees first <= id, so the end bound is the check that matters. Ranges are
        // expected not to overlap; with overlap, only the range with the greatest start not above
        // id is considered.
        if (floor == null || floor.first > id || floor.second < id)
            return null;
        return productionRanges.get(floor);
    }

    private void notifyListeners() {
        listeners.dispatch(this::notifyAppConfig);
    }

    public VendorManager(String assetPath, String cachedPath) {
        cachedConfigPath = cachedPath;
        assetConfigPath = assetPath;
        loadConfig();
    }

    /** Get the brand record with given userId & brandId.
     * @param userId    The user for brand configuration.
     * @param brandId   The brand reference to get the brand configurations.
     * @return Brand record, or null if not found. The config was managed by the manager itself. */
    public ConfigStore.BrandRecord getBrand(UniId userId, UniId brandId) {
        if (!enabled)
            return null;

        ConfigStore.BrandRecord brand = cache.brandCache.findOne(userId, brandId);
        if (null == brand)
            brand = brands.get(brandId);

        // Pull in background when expired
        if (cache.stampCache.millisSinceSave(brandId) > 3000 && cache.stampCache.needsRefresh(brandId)) {
            cache.stampCache.markSaved(brandId);
            pullBrand(userId, brandId, null);
        }
        return brand;
    }

    /** Get the product configs of a product with given deviceId.
     * @param deviceId  The device id to get the product config.
     * @return The product configuration or null. */
    public ConfigStore.ProductRecord getProduct(UniId deviceId) {
        if (!enabled)
            return null;

        // Use external devices assignments
        ConfigStore.ProductRecord product = null;
        ConfigStore.DeviceRecord device = cache.deviceCache.findOne(deviceId);
        // An explicit device assignment wins over any production-range assignment.
        if (null != device)
            product = getProductFor(device.userId, device._productId);
        if (null == product) {
            // Use production range assignments.
            ConfigStore.ProductionRecord production = findProduction(deviceId);
            if (production != null)
                product = getProductFor(production.userId, production.productId);
        }
        return product;
    }

    /** Load config from cached path first and then second loading from asset file. */
    void loadConfig() {
        if (!enabled)
            return;
        // The cached file is tried first and the bundled asset second. If neither parses, an
        // IllegalArgumentException is thrown.
        if (loadConfigFile(cachedConfigPath, false))
            checkForUpdate();
        else if (loadConfigFile(assetConfigPath, true))
            checkForUpdate();
        else
            throw new IllegalArgumentException("Cannot load vendor config from none of the files: [" + assetConfigPath + ", " + cachedConfigPath + "]");
    }

    /** Refreshing the config for given device. */
    public void refresh(UniId deviceId, boolean fromServer) {
        if (!enabled)
            return;

        // Resets config cache.
        ConfigStore.DeviceProductConfig before = getConfig(deviceId, false);
        // Store entries are cleared only when a config was resolvable. The timed cache entry is
        // invalidated in every case.
        if (null != before) {
            cache.deviceCache.remove(deviceId);
            cache.stampCache.touch(deviceId);

            // Reset the received time of the product
            if (fromServer && before.productRecord != null) {
                // With fromServer, the product and its brand are dropped and touched too, so the
                // next lookups fall back to the bundled maps and pull again.
                cache.productCache.remove(before.productRecord.userId, before.productRecord.productId);
                cache.stampCache.touch(before.productRecord.productId);

                if (before.productRecord.brandId != null) {
                    cache.brandCache.remove(before.userId, before.productRecord.brandId);
                    cache.stampCache.touch(before.productRecord.brandId);
                }
            }

            // The brand of server product was attach to app, need a refresh
            if (fromServer && before.getBrandId() != null) {
                cache.brandCache.remove(before.userId, before.getBrandId());
                cache.stampCache.touch(before.getBrandId());
            }
        }
        configCache.invalidate(deviceId);
    }

    public void setEnabled(boolean ena) {
        enabled = ena;
        if (ena && null == cache)
            loadConfig();
        // onReady fires on every call, including when the manager is being disabled.
        listeners.dispatch(VendorListener::onReady);
    }

    public ConfigStore.AppRecord getAppConfig() {
        return enabled ? appConfig : null;
    }

    protected ConfigStore.DeviceProductConfig getDefaultConfig(UniId deviceId) {
        ConfigStore.ProductRecord product = getProduct(deviceId);
        if (product != null) {
            try {
                return new ConfigStore.DeviceProductConfig(deviceId, null, product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** Get the product config for given device.
     * @param deviceId  The device reference to get configurations.
     * @param refresh   Use a newer if possible, and pull if the cached data is stale.
     * @return Product configuration or null if not exist. */
    public ConfigStore.DeviceProductConfig getConfig(UniId deviceId, boolean refresh) {
        if (!enabled)
            return null;

        // Try to use the newly cached
        if (refresh && cache.stampCache.millisSinceSave(deviceId) > 3000) {
            cache.stampCache.markSaved(deviceId);
            cache.stampCache.expire(deviceId);
            // The cached config is dropped only if it is older than 10000 ms. Younger entries are
            // returned as they are.
            if (configCache.age(deviceId) > 10000)
                configCache.invalidate(deviceId);
        }

        return configCache.get(deviceId);
    }

    public ConfigStore.ProductRecord getProductFor(UniId userId, UniId productId) {
        if (!enabled)
            return null;

        ConfigStore.ProductRecord product = cache.productCache.findOne(userId, productId);
        if (null == product)
            product = products.get(productId);

        // Product expired, pull it in background.
        if (cache.stampCache.needsRefresh(productId)) {
            // This pull runs in the background; the current, possibly stale, product is still
            // returned.
            pullProduct(userId, productId, null);
        }
        return product;
    }

    protected ConfigStore.DeviceProductConfig getCachedConfig(UniId deviceId) {
        ConfigStore.DeviceRecord device = cache.deviceCache.findOne(deviceId);
        // The product may be null while the device is still present. The config is then built with
        // a null product.
        ConfigStore.ProductRecord product = null == device ? null : cache.productCache.findOne(device.userId, device._productId);

        if (device != null) {
            try {
                return new ConfigStore.DeviceProductConfig(deviceId, device, product);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /** Check if the device has production record.
     * @param deviceId  The deviceId to check the {@link ConfigStore.DeviceProductConfig} existence. */
    public boolean hasConfig(UniId deviceId) {
        // Ready when not enabled
        if (!enabled)
            return true;

        return null != getConfig(deviceId, false);
    }
}
