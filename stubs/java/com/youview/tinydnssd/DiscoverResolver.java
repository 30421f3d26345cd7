/*
 * Stands for com.youview.tinydnssd.DiscoverResolver of the tinydnssd library (not served by any
 * Maven registry): browses one DNS-SD service type and reports every resolved service with its TXT
 * record. Hands the mDNS work on to jmdns (org.jmdns), which is served. Only the members that
 * MeshService calls: the constructor, Listener, start() and stop().
 */
package com.youview.tinydnssd;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class DiscoverResolver {

    public interface Listener {
        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }

    private final String serviceType;
    private final Listener listener;
    private final Map<String, MDNSDiscover.Result> services = new HashMap<>();
    private JmDNS jmdns;
    private boolean stopped;

    public DiscoverResolver(Context context, String serviceType, Listener listener) {
        // tinydnssd takes "_x._tcp." while jmdns wants the domain too: "_x._tcp.local.".
        this.serviceType = serviceType.endsWith("local.") ? serviceType : serviceType + "local.";
        this.listener = listener;
    }

    /** Starts browsing on a background thread; results reach the listener as services resolve. */
    public void start() {
        Thread browser = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JmDNS jmdns = JmDNS.create();
                    synchronized (services) {
                        if (stopped) {
                            jmdns.close();
                            return;
                        }
                        DiscoverResolver.this.jmdns = jmdns;
                    }
                    jmdns.addServiceListener(serviceType, new ServiceListener() {
                        @Override
                        public void serviceAdded(ServiceEvent event) {
                            event.getDNS().requestServiceInfo(event.getType(), event.getName());
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent event) {
                            report(event.getInfo().getQualifiedName(), null);
                        }

                        @Override
                        public void serviceResolved(ServiceEvent event) {
                            ServiceInfo info = event.getInfo();
                            MDNSDiscover.Result result = new MDNSDiscover.Result();
                            result.srv.fqdn = info.getQualifiedName();
                            for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
                                String name = names.nextElement();
                                result.txt.dict.put(name, info.getPropertyString(name));
                            }
                            report(result.srv.fqdn, result);
                        }
                    });
                } catch (IOException e) {
                    android.util.Log.w("DiscoverResolver", "mDNS browse failed: " + e);
                }
            }
        }, "DiscoverResolver");
        browser.setDaemon(true);
        browser.start();
    }

    private void report(String fqdn, MDNSDiscover.Result result) {
        Map<String, MDNSDiscover.Result> copy;
        synchronized (services) {
            if (stopped) {
                return;
            }
            if (result == null) {
                services.remove(fqdn);
            } else {
                services.put(fqdn, result);
            }
            copy = new HashMap<>(services);
        }
        listener.onServicesChanged(copy);
    }

    /** Stops browsing and closes the mDNS socket; no result reaches the listener after this. */
    public void stop() {
        final JmDNS browsing;
        synchronized (services) {
            stopped = true;
            browsing = jmdns;
            jmdns = null;
        }
        if (browsing != null) {
            // Closed on a thread of its own, as stop() may be called from a jmdns listener.
            new Thread(() -> {
                try {
                    browsing.close();
                } catch (IOException ignored) {
                }
            }, "DiscoverResolver-stop").start();
        }
    }
}
