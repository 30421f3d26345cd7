package com.calterex.csrmesh2;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.AuthListener;
import com.calterex.internal.mesh.client.api.MeshSecurityApi;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh_le.BleDevice;
import com.calterex.internal.mesh_le.ByteArrayUtil;
import com.calterex.internal.mesh_le.Crypto;
import com.calterex.internal.mesh_le.ResponseListener;
import com.calterex.internal.mesh_le.SensorParser;
import com.calterex.internal.mesh_le.UuidUtil;
import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The MeshService provides an interface to the Mesh controller.
 */
public class MeshService extends Service {

    /**
     * The exclusive upper bound for setNextSequenceNo.
     */
    public static final long INVALID_MCP_SEQUENCE_NO = 16777216L;

    public static final String EXTRA_START_NSD_FLAG = "StartNSD";
    public static final int DISCOVERY_TIMEOUT = 3000; // ms

    /**
     * Set in onBind. getInstance and the NSD resolve callback read it.
     */
    private static MeshService instance = null; // Singleton

    /* REST API specific params */
    private String tenantId;
    private String siteId;
    private boolean restAuthenticated;

    private final IBinder binder = new LocalBinder();
    private Bearer activeBearer = Bearer.NONE;
    private UuidUtil controller;

    /**
     * Gateway connection parameters, needed to establish connection with the gateway.
     */
    private ServerComponent serverComponent;
    private String host;
    private String port;
    private String applicationCode = "com.calterex.csrmeshdemo2";
    private String meshId;
    private String basePath;
    private String uriScheme;

    private NsdManager nsdManager = null;
    /**
     * Created when the service is constructed, so the delayed stop task runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private NsdManager.ResolveListener mResolveListener;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private boolean browsing;
    private WeakReference<Handler> handlerRef;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Bluetooth LE scan callback forwarder.
     */
    private ResponseListener leScanForwarder = new ResponseListener() {
        @Override
        public void onResponse(BleDevice bleDevice, int rssi, byte[] data) {
            // Scan results are dropped, with a warning, until a callback is set.
            if (leScanCallback != null) {
                leScanCallback.onLeScan(bleDevice.getDevice(), rssi, data);
            } else {
                Log.w("MeshService", "Scan callback is null!");
            }
        }
    };

    private Runnable stopBrowsingTask = new Runnable() {
        @Override
        public void run() {
            stopBrowsing();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Create the mesh controller if needed.
        if (controller == null) {
            // The controller is created once and then reused across later binds.
            controller = new UuidUtil(this, new SensorValueParser(), new MeshActionUtils());
        }

        // Store instance reference
        instance = this;

        // If required, start NSD manager
        boolean startNsd = intent.getBooleanExtra(EXTRA_START_NSD_FLAG, true);
        if (startNsd) {
            // This only prepares the listeners. Discovery starts in startBrowsing.
            restartNSDManager();
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        controller.shutDown();
        controller = null;
    }


    /**
     * Returns the service itself, so clients in the same process call its methods directly.
     */
    public class LocalBinder extends Binder {
        public MeshService getService() {
            return MeshService.this;
        }
    }


    public enum ServerComponent {
        CNC,
        CONFIG,
        AUTH
    }

    /**
     * Supported bearers.
     */
    public enum Bearer {
        /**
         * No bearer is active.
         */
        NONE,
        /**
         * Use the Bluetooth LE bearer.
         */
        BLUETOOTH,
        /**
         * Use the REST API bearer.
         */
        CLOUD
    }

    /**
     * Enables BLUETOOTH bearer. A call to setLeScanCallback is required to start using Bluetooth.
     *
     * @throws IllegalStateException if no scan callback has been set.
     */
    public void setBluetoothBearerEnabled() {
        // Uses scan mode 0 through the overloads below and the callback already set by
        // setLeScanCallback.
        setBluetoothBearerEnabled(null);
    }

    /**
     * Enables BLUETOOTH bearer. A call to setLeScanCallback is required to start using Bluetooth.
     *
     * @param scanMode value from {@link android.bluetooth.le.ScanSettings}
     *
     * @throws IllegalArgumentException if scanMode is invalid.
     */
    @SuppressWarnings("unused")
    public void setBluetoothBearerEnabled(int scanMode) {
        setBluetoothBearerEnabled(null, scanMode);
    }


    /**
     * Enables BLUETOOTH bearer. If leScanCallback is null, the instance set by a call to
     * setLeScanCallback is used. Note that if null, a a call to setLeScanCallback is required
     * to start using Bluetooth.
     *
     * @throws IllegalStateException if no scan callback has been set.
     */
    public void setBluetoothBearerEnabled(BluetoothAdapter.LeScanCallback callback) {
        setBluetoothBearerEnabled(callback, ScanSettings.SCAN_MODE_LOW_POWER);
    }

    /**
     * Enables BLUETOOTH bearer. If leScanCallback is null, the instance set by a call to
     * setLeScanCallback is used. Note that if null, a a call to setLeScanCallback is required
     * to start using Bluetooth.
     *
     * @throws IllegalArgumentException if scanMode is invalid.
     */
    public void setBluetoothBearerEnabled(BluetoothAdapter.LeScanCallback callback, int scanMode) {
        // Sanity checks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, only the three ScanSettings modes are accepted.
            // SCAN_MODE_LOW_POWER is 0, so the overloads that pass 0 pass this check. Before
            // Lollipop, any value is accepted.
            if (!(scanMode == ScanSettings.SCAN_MODE_LOW_LATENCY ||
                    scanMode == ScanSettings.SCAN_MODE_BALANCED ||
                    scanMode == ScanSettings.SCAN_MODE_LOW_POWER)) {
                throw new IllegalArgumentException("scanMode must be one of the android.bluetooth.le.ScanSettings constants.");
            }
        }

        // Set the LE scan callback
        if (callback != null) {
            leScanCallback = callback;
        }
        // The callback is checked before the bearer is switched, so a missing callback throws with
        // the active bearer unchanged.
        if (leScanCallback == null) {
            throw new IllegalStateException("Bluetooth scan callback not set.");
        }
        // The forwarder is installed before the bearer is enabled, so scan results that arrive
        // right after enabling reach leScanCallback.
        controller.setScanCallback(leScanForwarder);
        switchBearer(Bearer.BLUETOOTH, scanMode);
    }

    public void setLeScanCallback(BluetoothAdapter.LeScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("leScanCallback can't be null.");
        }
        leScanCallback = callback;
        controller.setScanCallback(leScanForwarder);
    }

    /**
     * Configure the mesh controller to use REST as the means of communicating with the mesh.
     * <p/>
     * Note that because of the asynchronous operation of the REST API, a the user has to call
     * {@link #setHandler(android.os.Handler)} to start using the REST API.
     *
     * @param tenantId Tenant identifier.
     * @param siteId   Site identifier.
     */
    public void setRestBearerEnabled(String tenantId, String siteId) {
        // Null arguments keep the tenant and site IDs stored earlier.
        if (tenantId != null) {
            this.tenantId = tenantId;
        }
        if (siteId != null) {
            this.siteId = siteId;
        }
        switchBearer(Bearer.CLOUD, 0);
        // handlerRef is only assigned in setHandler, so setHandler must be called before this, and
        // the handler must still be referenced elsewhere. Without that, there is no target for the
        // message.
        Message.obtain(handlerRef.get(), 7).sendToTarget();
    }

    private void switchBearer(Bearer bearer, int scanMode) {
        // The controller is only told on a real change of bearer. Enabling Bluetooth again with
        // another scanMode while it is already active does not apply the new mode.
        if (bearer != activeBearer) {
            activeBearer = bearer;
            if (activeBearer == Bearer.BLUETOOTH) {
                controller.enableBluetoothBearer(scanMode);
            } else if (activeBearer == Bearer.CLOUD) {
                controller.releaseManagers();
            }
        }
    }

    /**
     * Returns the instance of the mesh service if it exist, or null if not.
     */
    static MeshService getInstance() {
        return instance;
    }

    /**
     * Returns the handler set by {@link #setHandler(android.os.Handler)}.
     */
    Handler getMessageHandler() {
        // Returns null if the handler has been collected, and handlerRef itself is null until
        // setHandler is called.
        return handlerRef.get();
    }

    /**
     * Returns the current bearer.
     */
    public Bearer getActiveBearer() {
        return activeBearer;
    }

    /**
     * Set all gateway settings (only the bearer specific ones).
     *
     * @param serverComponent Server component (CNC, Config)
     * @param host            server hostname.
     * @param port            server port number.
     * @param basePath        server connection context path.
     * @param uriScheme       server connection type (HTTP/HTTPS).
     */
    public void setRestParams(ServerComponent serverComponent, String host,
                              String port, String basePath, String uriScheme) {
        this.serverComponent = serverComponent;
        this.host = host;
        this.port = port;
        this.basePath = basePath;
        this.uriScheme = uriScheme;

        // Maps by ordinal into Config.ServerComponent, so CNC, CONFIG and AUTH must keep the same
        // order in both enums. serverComponent must not be null here.
        Config.setServerInfo(Config.ServerComponent.values()[this.serverComponent.ordinal()],
                this.uriScheme, this.host, this.port, this.basePath);
    }

    /**
     * Set syncing channel.
     *
     * @param channel the channel server to sync devices
     */
    public void setRestChannel(Config.Channel channel) {
        Config.setChannel(channel);
    }

    /**
     * Set application code.
     *
     * @param applicationCode application code.
     */
    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    /**
     * Get application code.
     */
    public String getApplicationCode() {
        return applicationCode;
    }

    /**
     * Get tenant id (REST API).
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * Set tenant id (REST API).
     * Tenant ID is used to store devices on the server.
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Get site id (REST API)
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * Set site id (REST API)
     * Site ID is used to store devices on the server.
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Get REST API mesh ID. Mesh ID is generated from the network key.
     */
    public String getMeshId() {
        return meshId;
    }

    /**
     * Get host (REST API)
     */
    public String getHost() {
        return host;
    }

    /**
     * Get port (REST API)
     */
    public String getPort() {
        return port;
    }

    /**
     * Get base path (REST API)
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * Get URI scheme (REST API)
     */
    public String getUriScheme() {
        return uriScheme;
    }

    /**
     * Returns all gateway connection information
     */
    public ServerComponent getServerComponent() {
        return serverComponent;
    }

    /**
     * Check on the validity of the parameters that are passed into the mesh and rest calls
     *
     * @throws java.lang.IllegalArgumentException
     */
    void validateRestParams() {
        String params = "";
        if (serverComponent == null) { // Server component must be set.
            params += "|ServerComponent|";
        }
        if (host == null) { // host must not be null
            params += "|host|";
        }
        if (port == null) { // port number must not be null
            params += "|port|";
        }
        if (basePath == null) { // Context paths must be specified
            params += "|base path|";
        }
        if (uriScheme == null) { // http type must not be null
            params += "|uri scheme|";
        }
        if (tenantId == null) { // tenant id must not be null
            params += "|tenant id|";
        }
        if (siteId == null) { // site id must not be null
            params += "|site id|";
        }
        // meshId is only set by setNetworkKey or setNetworkPassPhrase, so one of them must be
        // called before REST use.
        if (meshId == null) { // mesh id must not be null
            params += "|mesh id (generated from network key)|";
        }
        if (applicationCode == null) { // application code must not be null
            params += "|application code|";
        }

        // Throw exceptions if there were any missing parameters
        if (params.length() > 0) {
            throw new IllegalArgumentException("REST parameters (" + params + ") not set correctly. " +
                    "Have you called to setRestParams method? ");
        }
    }

    private void validateGatewaySettings() {
        String params = "";
        if (serverComponent == null) { // Server component must be set.
            params += "|ServerComponent|";
        }
        if (host == null) { // host must not be null
            params += "|host|";
        }
        if (port == null) { // port number must not be null
            params += "|port|";
        }
        if (basePath == null) { // Context paths must be specified
            params += "|base path|";
        }
        if (uriScheme == null) { // http type must not be null
            params += "|uri scheme|";
        }

        // Throw exceptions if there were any missing parameters
        if (params.length() > 0) {
            throw new IllegalStateException("Gateway settings not configured: " + params);
        }
    }

    /**
     * Authenticates with the REST API.
     *
     * @param networkName Network name of mesh devices to authenticate with
     * @param dhmKey      dhmKey to encode the data with
     * @param listener    Interface to be used for callback from authentication API
     */
    public void authenticateRest(String networkName, byte[] dhmKey, AuthListener listener) {
        // Check if not already authenticated
        if (!restAuthenticated) {
            try {
                byte[] networkKey = Crypto.getKey("NETKEY");
                Log.d("MeshService", "AUTHENTICATE REST --> " +
                        "Appcode:" + getApplicationCode() +
                        " - uuid:" + networkName +
                        " - meshId:" + getMeshId() +
                        " - networkKey:" + networkKey +
                        " - dhmKey:" + dhmKey);

                MeshSecurityApi.getInstance().startAuthentication(getApplicationCode(), networkName, getMeshId(),
                        networkKey, dhmKey, listener);
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks if SDK has a valid security token for REST API.
     */
    public boolean isRestAuthenticated() {
        // Updates the cached flag that authenticateRest checks.
        restAuthenticated = MeshSecurityApi.getInstance().getAuthenticationState() == MeshSecurityApi.AuthenticationState.AUTHENTICATED;
        return restAuthenticated;
    }


    /**
     * Checks if there's a valid REST API parameters set.
     *
     * @returns true if REST API parameters are set.
     */
    public boolean isRestConfigured() {
        boolean valid = false;

        try {
            validateGatewaySettings();
            // Unlike validateRestParams, this also needs tenantId and siteId but does not check
            // meshId or applicationCode.
            if (tenantId != null && siteId != null) {
                valid = true;
            }
        } catch (IllegalStateException e) {
            // Invalid or missing gateway settings.
        }

        return valid;
    }

    /**
     * Use this method to generate a 31 bit hash for a device.
     *
     * @param uuid the UUID of the device.
     * @return A 31 bit hash for the device.
     * @throws IllegalArgumentException if {@code uuid} is null.
     */
    public static int getDeviceHash31FromUuid(UUID uuid) {
        // The null check comes before UuidUtil is called. The same pattern is used by the three
        // helpers below.
        if (uuid == null) {
            throw new IllegalArgumentException("uuid cannot be null.");
        }
        return UuidUtil.uuidToId(uuid);
    }

    /**
     * Use this method to generate a device hash from a short code.
     *
     * @param shortCode the short code of the device.
     * @return A hash for the device.
     * @throws IllegalArgumentException if {@code shortCode} is null.
     */
    public static int getDeviceHashFromShortCode(String shortCode) {
        if (shortCode == null) {
            throw new IllegalArgumentException("shortCode cannot be null.");
        }
        return UuidUtil.shortCodeToId(shortCode);
    }

    /**
     * Use this method to generate an authorisation code from a short code.
     *
     * @param shortCode the short code of the device.
     * @return An authorisation code for the device.
     * @throws IllegalArgumentException if {@code shortCode} is null.
     */
    public static long getAuthorizationCode(String shortCode) {
        if (shortCode == null) {
            throw new IllegalArgumentException("shortCode cannot be null.");
        }
        return UuidUtil.shortCodeToLong(shortCode);
    }

    /**
     * Use this method to generate a 64 bit device code for a device.
     *
     * @param uuid the UUID of the device.
     * @return A 64 bit device code for the device.
     * @throws IllegalArgumentException if {@code uuid} is null.
     */
    public static long getDeviceHash64FromUuid(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("uuid cannot be null.");
        }
        return UuidUtil.uuidToLong(uuid);
    }

    /**
     * Enables the auto-connection mode. The mesh controller will try to connect to the specified
     * number of "bridge" Bluetooth devices.
     *
     * @param numberOfBridges number of devices to connect to. Must be greater than 0.
     * @throws IllegalArgumentException if {@code numberOfBridges} is 0 or less.
     */
    public void startAutoConnect(int numberOfBridges) {
        // The count is checked before the bearer, so 0 raises IllegalArgumentException even when
        // Bluetooth is not active.
        if (numberOfBridges <= 0)
            throw new IllegalArgumentException("numBridges must be greater than 0.");
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.startAutoConnect(numberOfBridges);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Stops searching for and connecting to new devices.
     *
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public void stopAutoConnect() {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.stopScan();
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Returns whether auto-connection mode is enabled.
     *
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public boolean isAutoConnectEnabled() {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                return controller.isActive();
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Returns the list of connected bridge devices.
     *
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public ArrayList<String> getConnectedBridges() {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                return controller.getDeviceAddresses();
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Connects to a Bluetooth bridge device.
     *
     * @param device Bluetooth device to connect to.
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public void connectBridge(BluetoothDevice device) {
        if (device == null) {
            throw new IllegalArgumentException("bridgeDevice can't be null.");
        }
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.connect(new BleDevice(device));
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Disconnects a device from the active connection.
     *
     * @param bluetoothAddress Bluetooth address of the device to be disconnected. Must not be null.
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public void disconnectBridge(String bluetoothAddress) {
        if (bluetoothAddress == null) {
            throw new IllegalArgumentException("bluetoothAddress can't be null.");
        }
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.disconnectBridge(bluetoothAddress);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Disconnects from all bridge devices.
     */
    public void disconnectAllBridges() {
        // Runs for every bearer, so bridges can still be dropped after switching away from
        // Bluetooth.
        switch (getActiveBearer()) {
            case BLUETOOTH:
            case CLOUD:
            case NONE:
                // Disconnect in every mode, just to be sure.
                controller.resetConnections();
                break;
            default:
        }
    }

    /**
     * Returns the network iv used for communication.
     */
    public byte[] getNetworkIv() {
        return controller.getNetworkIv();
    }

    /**
     * Enables device discovery filtering.
     *
     * @param enabled true to enable the filter, false to disable it.
     */
    public void setDeviceDiscoveryFilterEnabled(boolean enabled) {
        // The filter is set for every bearer.
        switch (getActiveBearer()) {
            case NONE:
            case BLUETOOTH:
            case CLOUD:
                controller.setScanEnabled(enabled);
                break;
            default:
        }
    }

    /**
     * Sets the handler to relay back mesh events and messages.
     *
     * @param meshMessageHandler handler to send messages.
     * @throws IllegalArgumentException if {@code meshMessageHandler} is null.
     */
    public void setHandler(Handler meshMessageHandler) {
        if (meshMessageHandler == null) {
            throw new IllegalArgumentException("meshMessageHandler can't be null.");
        }
        controller.setResponseHandler(meshMessageHandler);
        // Only a weak reference is kept here, so this service does not keep the handler alive. The
        // caller has to hold it for as long as messages should arrive.
        handlerRef = new WeakReference<Handler>(meshMessageHandler);
    }

    /**
     * Restarts NSD manager.
     */
    public void restartNSDManager() {
        Log.d("MeshService", "Restarting NSD Manager");
        // Listeners are not replaced while browsing, because stopServiceDiscovery must receive the
        // same DiscoveryListener instance that discoverServices was given.
        if (!browsing) {
            nsdManager = (NsdManager) getApplicationContext().getSystemService(Context.NSD_SERVICE);
            mResolveListener = new NsdManager.ResolveListener() {

                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Log.e("MeshService", "Resolve failed " + errorCode);
                    Log.e("MeshService", "service = " + serviceInfo);
                }

                @Override
                public void onServiceResolved(final NsdServiceInfo serviceInfo) {
                    Log.d("MeshService", "NSD Resolve Succeeded. " + serviceInfo);
                    // Reads the gateway TXT records through a separate mDNS lookup of the same
                    // service type. MeshService.instance is set in onBind, which calls this
                    // method.
                    final DiscoverResolver[] txtResolver = new DiscoverResolver[1];
                    txtResolver[0] = new DiscoverResolver(MeshService.instance.getApplicationContext(), "_csrmeshgw._tcp.", new DiscoverResolver.Listener() {
                        @Override
                        public void onServicesChanged(Map<String, MDNSDiscover.Result> services) {
                            Log.d("MeshService", "NSD TXT Records Resolve Succeeded:");
                            for (MDNSDiscover.Result r : services.values()) {
                                if (!r.srv.fqdn.startsWith(serviceInfo.getServiceName() + ".")) {
                                    continue;
                                }
                                // A missing TXT key yields null, and that null is put into the
                                // Bundle unchanged.
                                final String uuid = (String) r.txt.dict.get("gw_uuid");
                                final String basePath = (String) r.txt.dict.get("cgi_base_path");
                                final String uriSchema = (String) r.txt.dict.get("cgi_uri_scheme");
                                String fqdn = r.srv.fqdn;
                                Log.d("MeshService", fqdn + " uuid:" + uuid + " -> " + uuid);
                                Log.d("MeshService", fqdn + " basePath:" + basePath + " -> " + basePath);
                                Log.d("MeshService", fqdn + " uriSchema:" + uriSchema + " -> " + uriSchema);

                                Bundle data = new Bundle();
                                // Name, host and port come from the NSD resolution that triggered
                                // this lookup, while uuid, base path and scheme come from the
                                // matching mDNS result.
                                data.putString("GWNAME", serviceInfo.getServiceName());
                                data.putString("GWHOST", serviceInfo.getHost().getHostAddress());
                                data.putString("GWPORT", String.valueOf(serviceInfo.getPort()));
                                data.putString("GWUUID", uuid);
                                data.putString("GWBPATH", basePath);
                                data.putString("GWURISCHEME", uriSchema);
                                // One message is sent for the matching mDNS result, and then the
                                // lookup stops. This needs a handler from setHandler.
                                Message mesg = Message.obtain(handlerRef.get(), 510);
                                mesg.setData(data);
                                mesg.sendToTarget();
                                txtResolver[0].stop();
                                return;
                            }
                        }
                    });
                    txtResolver[0].start();
                }
            };

            mDiscoveryListener = new NsdManager.DiscoveryListener() {

                @Override
                public void onDiscoveryStarted(String regType) {
                    Log.d("MeshService", "Service discovery started");
                }

                @Override
                public void onServiceFound(NsdServiceInfo service) {
                    Log.d("MeshService", "Service found: " + service);
                    nsdManager.resolveService(service, mResolveListener);
                }

                @Override
                public void onServiceLost(NsdServiceInfo service) {
                    Log.e("MeshService", "Service lost: " + service);
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    Log.d("MeshService", "Discovery stopped: " + serviceType);
                }

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Log.e("MeshService", "Discovery failed: Error code: " + errorCode);
                    nsdManager.stopServiceDiscovery(this);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Log.e("MeshService", "Discovery failed: Error code: " + errorCode);
                    nsdManager.stopServiceDiscovery(this);
                }
            };
        }
    }

    /**
     * Starts searching for available nsd gateways
     */
    public void startBrowsing() {
        if (!browsing) {
            Log.d("MeshService", "NSD startBrowsing");
            browsing = true;
            // nsdManager and mDiscoveryListener exist only after restartNSDManager has run. onBind
            // skips that when EXTRA_START_NSD_FLAG is false, and then it must be called before
            // this.
            nsdManager.discoverServices("_csrmeshgw._tcp.", NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
            // Browsing ends by itself after DISCOVERY_TIMEOUT (3000 ms). The task calls
            // stopBrowsing, which does nothing if browsing has already been stopped.
            handler.postDelayed(stopBrowsingTask, DISCOVERY_TIMEOUT);
        }
    }

    /**
     * Stops searching available nsd gateways.
     */
    public void stopBrowsing() {
        if (browsing) {
            Log.d("MeshService", "NSD stopBrowsing");
            // The flag is cleared first, so a second call, including the timed one, does not stop
            // discovery twice.
            browsing = false;
            nsdManager.stopServiceDiscovery(mDiscoveryListener);
        }
    }

    /**
     * @return the mesh controller address.
     */
    public int getControllerAddress() {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                return controller.getDeviceAddress();
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Sets the mesh controller address. Must be a unique for each mesh controller.
     *
     * @param address mesh controller address to use. 0 is not allowed.
     */
    public void setControllerAddress(int address) {
        // Only 1 to 65535 is accepted. The range is checked before the bearer, so a bad address
        // throws IllegalArgumentException on any bearer.
        if (address < 1 || address > 65535) {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 1, 65535));
        }
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.setDeviceAddress(address);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Sets the time to live value for outgoing messages.
     *
     * @param ttl TTL value, treated as unsigned.
     */
    public void setTTL(byte ttl) {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                // Masking makes the byte unsigned: (byte) 0x80 becomes 128 and (byte) -1 becomes
                // 255.
                controller.setTtl(ttl & 0xFF);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Returns the time to live.
     *
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public int getTTL() {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                return controller.getTtl();
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Sets the mesh listening mode.
     *
     * @param acceptNotifications true to accept notifications.
     * @param acceptListeningMode true to accept listening packets.
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public void setMeshListeningMode(boolean acceptNotifications, boolean acceptListeningMode) {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.setNotificationsAndScanning(acceptNotifications, acceptListeningMode);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Set Bluetooth LE scan on to continuous state.
     *
     * @param continuosLeScanEnabled if true, Bluetooth LE scan will stay on all the time.
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public void setContinuousLeScanEnabled(boolean continuosLeScanEnabled) {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.setNotificationsEnabled(continuosLeScanEnabled);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Configures n number of retries for Variable radio model Retry feature
     *
     * @param val Number of retries configured
     */
    public void setRetryCount(int val) {
        if (val < 0 || val > 100) {
            throw new IllegalArgumentException(String.format("Number of retries must be between %d and %d.", 0, 100));
        }
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.setRetryCount(val);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Configures the resend interval for repeated packets in the Variable radio model Retry feature
     *
     * @param val Resend timeout interval (in milliseconds).
     */
    public void setResendInterval(long val) {
        if (val < 100L || val > 60000L) {
            throw new IllegalArgumentException("Time out value must be between 100 and 60000 ms.");
        }
        switch (getActiveBearer()) {
            case BLUETOOTH:
                controller.setTimeout(val);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Parses a run of entries, each a two-byte sensor type followed by a value whose length that
     * type fixes, starting at index. Parsing stops quietly when fewer than two bytes remain, and
     * throws on a short entry or an out-of-range type.
     */
    private class SensorValueParser implements SensorParser {
        @Override
        public List<SensorValue> parseSensorValues(byte[] data, int index) {
            List<SensorValue> sensorValues = new ArrayList<SensorValue>();

            while (index < data.length - 1) {
                // Sensor type
                if (index + 3 > data.length - 1) {
                    throw new IllegalArgumentException("Sensor value data has illegal length.");
                }
                int sensorTypewValue = ByteArrayUtil.readInt(data, index, 2, true);
                SensorValue.SensorType[] sensorTypes = SensorValue.SensorType.values();
                // The two-byte type is used directly as an ordinal of SensorValue.SensorType, so
                // reordering or inserting enum constants changes how received data is decoded.
                if (sensorTypewValue < 0 || sensorTypewValue >= sensorTypes.length) {
                    throw new IllegalArgumentException("Sensor value data has unknown sensor type.");
                }
                SensorValue sensorValue = new SensorValue(sensorTypes[sensorTypewValue]);
                index += 2;

                // Sensor value rest of the data
                sensorValue.setEncodedValue(ByteArrayUtil.copyRange(data, index, sensorValue.getEncodedValueSize(), false));
                index += sensorValue.getEncodedValueSize();
                sensorValues.add(sensorValue);
            }
            return sensorValues;
        }
    }

    /**
     * Start advertising for associating with a device.
     *
     * @param name     short name.
     * @param uuid     UUID to advertise.
     * @param noToneCommonAccessorySupport true enables No Tone Common Accessory Support
     * @param attentionInterval attention interval
     */
    public void advertiseForAssociation(String name, UUID uuid, boolean noToneCommonAccessorySupport, long attentionInterval) {
        if (name == null) {
            throw new IllegalArgumentException("shortName can't be null.");
        }
        if (uuid == null) {
            throw new IllegalArgumentException("uuid can't be null.");
        }
        controller.associateWithUuid(name, uuid, noToneCommonAccessorySupport, attentionInterval);
    }

    /**
     * Stops advertising for a device association.
     */
    public void stopAdvertiseForAssociation() {
        controller.cancelAssociation();
    }

    /**
     * Associate a device to the network.
     *
     * @param deviceUuidHash Device UUID Hash
     * @param shortCode      Short code.
     * @param noToneDevice   true indicates that device is known to be in no tone mode
     * @param networkTtl     checked as a device id
     */
    public int associateDevice(int deviceUuidHash, long shortCode, boolean noToneDevice, int networkTtl) {
        // Both IDs are checked before the bearer. A wrong bearer raises IllegalArgumentException
        // here, not the IllegalStateException used by most other methods.
        MeshIdChecker.checkUuidHash(deviceUuidHash);
        MeshIdChecker.checkDeviceId(networkTtl);
        switch (getActiveBearer()) {
            case NONE:
            case CLOUD:
                throw new IllegalArgumentException("Only valid for BLUETOOTH bearer.");
            case BLUETOOTH:
                return controller.associate(deviceUuidHash, shortCode, noToneDevice, networkTtl);
            default:
                // Unreachable with the current three bearers. A new bearer would return 0 instead
                // of throwing.
                return 0;
        }
    }

    /**
     * Pre-configure the attention for associating with a device.
     *
     * @param deviceUuidHash Device UUID Hash
     * @param noToneCommonAccessorySupport true if device has mesh accessory
     * @param networkTtl     network ttl
     */
    public void setAttentionPreAssociation(int deviceUuidHash, boolean noToneCommonAccessorySupport, int networkTtl) {
        // networkTtl is passed on without the checkDeviceId call that associateDevice applies.
        MeshIdChecker.checkUuidHash(deviceUuidHash);
        switch (getActiveBearer()) {
            case NONE:
            case CLOUD:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                controller.configureDevice(deviceUuidHash, noToneCommonAccessorySupport, networkTtl);
                break;
            default:

        }
    }


    /**
     * Get the next available sequence no.
     *
     * @return the next sequence no that is available for use.
     * @throws IllegalStateException if the bearer is not Bluetooth LE.
     */
    public long getNextSequenceNo() {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                return controller.getNextSequenceNo();
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Set the next available sequence no for controller.
     *
     * @param sequenceNo sequence number to set.
     * @throws IllegalStateException if the bearer is not Bluetooth LE or the number is invalid.
     */
    public void setNextSequenceNo(int sequenceNo) {
        switch (getActiveBearer()) {
            case BLUETOOTH:
                // Accepts 1 through 16777215. Zero, negatives and INVALID_MCP_SEQUENCE_NO itself
                // are rejected, and only while the Bluetooth bearer is active.
                if (sequenceNo <= 0 || sequenceNo >= INVALID_MCP_SEQUENCE_NO)
                    throw new IllegalStateException("Invalid sequence number set!");
                controller.setNextSequenceNo(sequenceNo);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }
    }

    /**
     * Resets a device.
     *
     * @param deviceUuidHash   Device UUID Hash.
     * @param deviceHashingKey devices hashing key.
     */
    public void resetDevice(int deviceUuidHash, byte[] deviceHashingKey) {
        MeshIdChecker.checkDeviceId(deviceUuidHash);
        switch (getActiveBearer()) {
            case NONE:
            case CLOUD:
                // As in associateDevice, a wrong bearer raises IllegalArgumentException here.
                throw new IllegalArgumentException("Only valid for BLUETOOTH bearer.");
            case BLUETOOTH:
                controller.resetKey(deviceUuidHash, deviceHashingKey);
                break;
            default:
        }
    }

    /**
     * Update security parameters of a device.
     *
     * @param deviceUuidHash   device UUID Hash.
     * @param hashingKey       Hashing key for the device.
     * @param networkPassPhrase the pass phrase parameter for the generating network key.
     * @param networkIv        network id bytes to use.
     * @return Transaction id of the outgoing message or 0.
     */
    public int updateNetworkSecurity(int deviceUuidHash, byte[] hashingKey,
                                     String networkPassPhrase, byte[] networkIv) {
        MeshIdChecker.checkDeviceId(deviceUuidHash);
        int res = 0;

        // Sanity checks
        switch (getActiveBearer()) {
            case BLUETOOTH:
                if (networkPassPhrase == null) {
                    throw new IllegalArgumentException("network pass phrase can't be null.");
                }
                if (networkIv == null) {
                    throw new IllegalArgumentException("networkIv can't be null.");
                }

                // The IV must be exactly 8 bytes. hashingKey is passed through without checks.
                if (networkIv.length != 8) {
                    throw new IllegalArgumentException("networkIv must be 8 bytes long.");
                }
                res = controller.associateWithPassphrase(deviceUuidHash, hashingKey, networkPassPhrase, networkIv);
                break;
            case CLOUD:
            case NONE:
            default:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
        }

        return res;
    }

    /**
     * Broadcasts a public network key.
     *
     * @param publicNetworkKey the key to broadcast.
     */
    public void broadcastPublicNetworkKey(byte[] publicNetworkKey) {
        controller.broadcastPublicNetworkKey(publicNetworkKey);
    }

    /**
     * Cancels the transaction with the given id.
     */
    public void cancelTransaction(int transId) {
        // There is no default branch, so a bearer added to the enum later would silently do
        // nothing here.
        switch (getActiveBearer()) {
            case NONE:
            case CLOUD:
                throw new IllegalStateException("Only valid for BLUETOOTH bearer");
            case BLUETOOTH:
                controller.removeDevice(transId);
                break;
        }
    }

    /**
     * Respond to network security status request.
     *
     * @param deviceUuidHash   device UUID Hash.
     * @param hashingKey       hashing key for the device.
     * @param networkKey       network key bytes to use.
     * @param networkKeyHash   network key hash to use
     * @param networkIv        network id bytes to use.
     * @return Transaction id of the outgoing message or 0.
     */
    public int respondNetworkSecurityStatus(int deviceUuidHash, byte[] hashingKey, byte[] networkKey,
                                            String networkKeyHash, byte[] networkIv) {
        MeshIdChecker.checkDeviceId(deviceUuidHash);
        int ret = 0;
        // There is no default branch. A new bearer would return 0 without calling the controller.
        switch (getActiveBearer()) {
            case NONE:
            case CLOUD:
                throw new IllegalArgumentException("Only valid for BLUETOOTH bearer.");
            case BLUETOOTH:
                ret = controller.associateWithKeys(deviceUuidHash, hashingKey, networkKey, networkKeyHash, networkIv);
                break;
        }
        return ret;
    }

    /**
     * Sets the controller network key.
     *
     * @param networkKey network key.
     * @throws IllegalArgumentException if {@code networkKey} is null.
     */
    public void setNetworkKey(byte[] networkKey) {
        if (networkKey == null) {
            throw new IllegalArgumentException("networkKey can't be null.");
        }
        controller.setNetworkKey(networkKey);
        // Recomputed on every key change so meshId, which validateRestParams and authenticateRest
        // use, follows the current key. It stays after the controller update, since getMeshId is
        // given no key of its own.
        meshId = MeshIdGenerator.getMeshId();
    }

    /**
     * Sets the controller network pass phrase, from which the network key is generated.
     *
     * @param passPhrase pass phrase, from which the network key is generated.
     * @throws IllegalArgumentException if {@code passPhrase} is null.
     */
    public void setNetworkPassPhrase(String passPhrase) {
        if (passPhrase == null) {
            throw new IllegalArgumentException("passPhrase can't be null.");
        }
        controller.setPassPhrase(passPhrase);
        // As in setNetworkKey, meshId is refreshed after the pass phrase reaches the controller.
        meshId = MeshIdGenerator.getMeshId();
    }

    /**
     * Sets the controller network id.
     *
     * @param networkIv byte array network ID independent of network key.
     * @throws IllegalArgumentException if {@code networkIv} is null.
     */
    public void setNetworkIv(byte[] networkIv) {
        if (networkIv == null) {
            throw new IllegalArgumentException("networkIv can't be null.");
        }

        // Exactly 8 bytes: an 8-byte array is accepted, while 7 or 16 bytes are rejected.
        if (networkIv.length != 8) {
            throw new IllegalArgumentException("networkIv must be 8 bytes long.");
        }

        controller.setNetworkIv(networkIv);
    }

    /**
     * Shut down the mesh controller when the Bluetooth LE bearer is active and
     * reset the active bearer to NONE.
     */
    public void shutDown() {
        // Only the Bluetooth bearer is shut down and reset to NONE. CLOUD stays active and the
        // controller is kept.
        switch (activeBearer) {
            case BLUETOOTH:
                // Resetting to NONE lets a later setBluetoothBearerEnabled pass the change check
                // in switchBearer and enable Bluetooth again.
                activeBearer = Bearer.NONE;
                controller.shutDown();
                break;
            case CLOUD:
                break;
            case NONE:
                break;
        }
    }

    /**
     * Pass the data from onLeScan/onNotification received from the application.
     *
     * @param device     BluetoothDevice object encapsulating the Bluetooth LE device.
     * @param scanRecord byte array containing the received data.
     * @param rssi       RSSI value of the received advertisement.
     * @return True if the scan record was a recognised mesh command, false otherwise.
     */
    public boolean processMeshAdvert(final BluetoothDevice device, final byte[] scanRecord, int rssi) {
        if (device == null) {
            throw new IllegalArgumentException("device can't be null.");
        }
        if (scanRecord == null) {
            throw new IllegalArgumentException("scanRecord can't be null.");
        }
        boolean recognised = false;
        // All three bearers fall through to the same processing, so adverts are handled whichever
        // bearer is active.
        switch (getActiveBearer()) {
            case BLUETOOTH:

            case CLOUD:

            case NONE:

                // Check whether there is a processor before we try to process.
                if (controller != null) {
                    recognised = controller.parseScanRecord(new BleDevice(device), scanRecord, rssi);
                }
                break;
        }
        return recognised;
    }
}
