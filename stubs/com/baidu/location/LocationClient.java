// Stand-in for Baidu's location SDK and its server, which are not served here: fixes come from
// Android's last known location and codes from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class LocationClient {
    private final Context context;
    private BDAbstractLocationListener listener;
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The stored option is never read, so the scan span and coordinate type have no effect here.
     * Baidu's client repeats fixes at the scan span and returns coordinates in the requested type.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** While started, hands the listener one fix on the main thread. */
    public void requestLocation() {
        if (!started || listener == null)
            return;
        final BDLocation location = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveLocation(location);
            }
        });
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        int type = BDLocation.TypeGpsLocation;
        Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            type = BDLocation.TypeNetWorkLocation;
            fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null)
            return new BDLocation(0, 0, null, null, BDLocation.TypeCriteriaException);
        String cityCode = null;
        String countryCode = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                cityCode = address.getPostalCode();
                countryCode = address.getCountryCode();
            }
        } catch (IOException e) {
            // No address for this point: the codes stay null.
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), cityCode, countryCode, type);
    }
}
