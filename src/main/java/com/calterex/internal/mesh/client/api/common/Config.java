/*
 * Holds process-wide static connection settings for three server components and for retry timing,
 * with one mutable copy shared by every caller. Each component keeps a scheme, host, port and base
 * path, plus a full URL string derived from them. setServerInfo is the only method that updates
 * those parts and rebuilds the URL, so the URL getters and the part getters stay in step only
 * through it. Channel and the retry values are plain static get/set pairs. Extra headers are not
 * stored here but forwarded to the ApiInvoker singleton.
 */
package com.calterex.internal.mesh.client.api.common;

import com.calterex.internal.mesh.client.impl.ApiInvoker;

import java.security.cert.X509Certificate;
import java.util.HashMap;

public class Config {

    /**
     * Selects which block of fields setServerInfo updates.
     */
    public enum ServerComponent {
        CNC,
        CONFIG,
        AUTH
    }

    public enum Channel {
        CHANNEL_GATEWAY,
        CHANNEL_CLOUD
    }

    /**
     * Defaults to the gateway channel until setChannel is called.
     */
    private static Channel channel = Channel.CHANNEL_GATEWAY;

    /**
     * The default URL already equals scheme + "://" + host + base path of the fields below, the
     * same form setServerInfo builds when the port is empty.
     */
    private static String cncServerUrl = "http://null/csrmesh/cnc";
    private static String cncUriScheme = "http";
    private static String cncHost = "null";
    private static String cncPort = "";
    private static String cncBasePath = "/csrmesh/cnc";

    private static String configServerUrl = "http://null/csrmesh/config";
    private static String configUriScheme = "http";
    private static String configHost = "null";
    private static String configPort = "";
    private static String configBasePath = "/csrmesh/config";

    private static String authServerUrl = "http://null/csrmesh/security";
    private static String authUriScheme = "http";
    private static String authHost = "null";
    private static String authPort = "";
    private static String authBasePath = "/csrmesh/security";

    private static HashMap<String, X509Certificate> certificates = new HashMap<String, X509Certificate>();

    /**
     * Minimum time for acknowledgement response
     */
    private static Integer minWaitingTimeAckResponse = 2;

    /**
     * Maximum number of retry attempts allowed
     */
    private static Integer maxRetryAttempts = 5;

    /**
     * Retry interval between requests
     */
    private static Integer retryInterval = 12000;

    /**
     * Delegates straight to ApiInvoker.getInstance().addDefaultHeader, so the header goes into
     * that shared invoker rather than into any field here.
     */
    public static void addExtraHeader(String name, String value) {
        ApiInvoker.getInstance().addDefaultHeader(name, value);
    }

    public static String getAUTHServerUrl() {
        return authServerUrl;
    }

    public static String getBasePathAUTH() {
        return authBasePath;
    }

    public static String getBasePathCNC() {
        return cncBasePath;
    }

    public static String getBasePathCONFIG() {
        return configBasePath;
    }

    /**
     * Fixed value; setServerInfo has no way to change it.
     */
    public static String getBasePathSecureMessage()
    {
        return "/session";
    }
    
    public static String getCNCServerUrl()
    {
        return cncServerUrl;
    }

    public static String getCONFIGServerUrl()
    {
        return configServerUrl;
    }

    public static Channel getChannel() {
        return channel;
    }

    public static String getHostAUTH() {
        return authHost;
    }

    public static String getHostCNC() {
        return cncHost;
    }

    public static String getHostCONFIG() {
        return configHost;
    }

    public static Integer getMaxRetryAttempts() {
        return maxRetryAttempts;
    }

    public static Integer getMinWaitingTimeAckResponse() {
        return minWaitingTimeAckResponse;
    }

    public static String getPortAUTH() {
        return authPort;
    }

    public static String getPortCNC() {
        return cncPort;
    }

    public static String getPortCONFIG() {
        return configPort;
    }

    public static Integer getRetryInterval() {
        return retryInterval;
    }

    public static String getUriSchemeAUTH() {
        return authUriScheme;
    }

    public static String getUriSchemeCNC() {
        return cncUriScheme;
    }

    public static String getUriSchemeCONFIG() {
        return configUriScheme;
    }

    public static void setChannel(Channel chan) {
        channel = chan;
    }

    /**
     * Stores the value as given; a null is accepted and the getter returns it unchanged.
     */
    public static void setMaxRetryAttempts(Integer max) {
        maxRetryAttempts = max;
    }

    public static void setMinWaitingTimeAckResponse(Integer min) {
        minWaitingTimeAckResponse = min;
    }

    public static void setRetryInterval(Integer retry) {
        retryInterval = retry;
    }

    public static void setServerInfo(ServerComponent serverType, String protocol, String host, String port, String basePath) {
        if (serverType == ServerComponent.CNC) {
            cncUriScheme = (protocol == null) ? cncUriScheme : protocol;
            cncHost = (host == null) ? cncHost : host;
            cncPort = (port == null) ? cncPort : port;
            cncBasePath = (basePath == null) ? cncBasePath : basePath;

            // The colon is added only for a non-empty port, so an empty port yields a URL with no
            // port part.
            if (cncPort.length() > 0) {
                cncServerUrl = cncUriScheme + "://" + cncHost + ":" + cncPort + cncBasePath;
            } else {
                cncServerUrl = cncUriScheme + "://" + cncHost + cncBasePath;
            }
        } else if (serverType == ServerComponent.CONFIG) {
            configUriScheme = (protocol == null) ? configUriScheme : protocol;
            configHost = (host == null) ? configHost : host;
            configPort = (port == null) ? configPort : port;
            configBasePath = (basePath == null) ? configBasePath : basePath;
            
            if (configPort.length() > 0) {
                configServerUrl = configUriScheme + "://" + configHost + ":" + configPort + configBasePath;
            } else {
                configServerUrl = configUriScheme + "://" + configHost + configBasePath;
            }
        } else if (serverType == ServerComponent.AUTH) {
            authUriScheme = (protocol == null) ? authUriScheme : protocol;
            authHost = (host == null) ? authHost : host;
            authPort = (port == null) ? authPort : port;
            authBasePath = (basePath == null) ? authBasePath : basePath;

            if (authPort.length() > 0) {
                authServerUrl = authUriScheme + "://" + authHost + ":" + authPort + authBasePath;
            } else {
                authServerUrl = authUriScheme + "://" + authHost + authBasePath;
            }
        }
    }

}
