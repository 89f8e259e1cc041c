// Stands in for AMap's AMapLocationClient: reports the device's location from Android's LocationManager, with the address from Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationListener updates = this::report;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    // Reports the freshest last known fix of the enabled providers; without the once option, every later fix too.
    public void startLocation() {
        LocationManager manager = manager();
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            // The passive provider only repeats the fixes of the others.
            if (provider.equals(LocationManager.PASSIVE_PROVIDER)) continue;
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            // The update interval is fixed at 2000 ms, and the option's mode, latest-fix and cache
            // switches are never read, whereas AMap's client takes its interval and these settings
            // from the option.
            if (!option.isOnceLocation()) manager.requestLocationUpdates(provider, 2000, 0f, updates, Looper.getMainLooper());
        }
        report(best);
    }

    public void onDestroy() {
        manager().removeUpdates(updates);
        handler.removeCallbacksAndMessages(null);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void report(Location fix) {
        // Coordinates stay as Android's providers give them (WGS-84), whereas AMap's client
        // reports GCJ-02 coordinates inside China.
        AMapLocation location = new AMapLocation(fix == null ? new Location("lbs") : fix);
        if (fix == null) {
            location.errorCode = 13;
            location.errorInfo = "no location: no enabled provider has a fix";
        } else if (option.isNeedAddress()) {
            new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    if (!found.isEmpty()) {
                        Address address = found.get(0);
                        location.city = orEmpty(address.getLocality());
                        location.district = orEmpty(address.getSubLocality());
                        location.description = orEmpty(address.getAddressLine(0));
                    }
                    deliver(location);
                }

                // The fix goes out without an address, as when AMap's address lookup fails.
                @Override
                public void onError(String message) {
                    deliver(location);
                }
            });
            return;
        }
        deliver(location);
    }

    private void deliver(AMapLocation location) {
        handler.post(() -> {
            if (listener != null) listener.onLocationChanged(location);
        });
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
