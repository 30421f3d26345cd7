// Stands for the Baidu location SDK (com.baidu.location.LocationClient), a plain stand-in that hands on to Android's
// LocationManager: start() takes the newest last-known fix of the enabled providers, adds its city through the
// Geocoder when the option asks for the address, and gives it to the listeners on the main thread. With no fix,
// nothing is reported (the caller's own timeout then applies).
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        new Thread(() -> {
            BDLocation found = null;
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location best = null;
                for (String p : lm.getProviders(true)) {
                    Location l = lm.getLastKnownLocation(p);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
                if (best != null) {
                    String city = null;
                    if (option.needAddress && Geocoder.isPresent()) {
                        List<Address> list = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) city = list.get(0).getLocality();
                    }
                    found = new BDLocation(best.getLatitude(), best.getLongitude(), city);
                }
            } catch (Exception | LinkageError e) {
                found = null;
            }
            final BDLocation location = found;
            if (location == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!started) return;
                for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
            });
        }, "LocationClient").start();
    }

    public void stop() {
        started = false;
    }
}
