/*
 * Tracks the device's last known location while switched on. initialize(Context) creates the one
 * shared instance, and setEnabled then switches tracking. Enabling reads a cached fix from the
 * best enabled coarse, low-power provider and registers one listener with the first enabled of the
 * GPS, network and passive providers, which overwrites the stored location on each update.
 * Disabling unregisters that listener and clears the stored location, so getLastKnownLocation
 * returns null until tracking is enabled again and a fix is found.
 */
package com.dalrenix.sdk;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

class LocationManagerImpl {

    /**
     * Minimum time between updates in milliseconds and minimum movement in meters: at most once
     * per minute, and only after a move of 10 meters.
     */
    private static final int UPDATE_INTERVAL = 60000;
    private static final int MIN_DISTANCE = 10;

    private static LocationManagerImpl mInstance;

    private final Context mContext;

    private LocationManager mLocationManager;

    private LocationListener mLocationListener;

    private Location mLastKnownLocation;

    private boolean mIsEnabled;

    private LocationManagerImpl(final Context context) {
        mContext = context;
    }

    public static LocationManagerImpl getInstance() {
        return mInstance;
    }

    public static void initialize(final Context context) {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new LocationManagerImpl(context);
                }
            }
        }
    }

    public void setEnabled(final boolean value) {
        // Only a change of state does work, so repeated calls with the same value do not register
        // the listener twice.
        if (mIsEnabled != value) {
            mIsEnabled = value;
            initialize();
        }
    }

    private void initialize() {
        if (!mIsEnabled) {
            // Both are null if tracking was never enabled, in which case there is nothing to
            // unregister.
            if (mLocationManager != null && mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
                mLastKnownLocation = null;
            }

            return;
        }

        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

        // Created once and reused, so removeUpdates on disabling targets the same object that was
        // registered.
        if (mLocationListener == null) {
            mLocationListener = new LocationListenerImpl();
        }

        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);

        // Gets the last location from the best provider.
        String provider = mLocationManager.getBestProvider(locationCriteria, true);
        // getBestProvider with true considers only enabled providers and may return null; then the
        // stored location is left unchanged.
        if (!TextUtils.isEmpty(provider)) {
            mLastKnownLocation = mLocationManager.getLastKnownLocation(provider);
        }

        final String[] locationProviders = { LocationManager.GPS_PROVIDER,
                                             LocationManager.NETWORK_PROVIDER,
                                             LocationManager.PASSIVE_PROVIDER };

        // Registers with only the first enabled provider in this order; if none is enabled no
        // updates arrive and the stored location comes only from the cached read above.
        for (String providerName : locationProviders) {
            if (mLocationManager.isProviderEnabled(providerName)) {
                mLocationManager.requestLocationUpdates(providerName,
                                                        UPDATE_INTERVAL,
                                                        MIN_DISTANCE,
                                                        mLocationListener);
                break;
            }
        }
    }

    public Location getLastKnownLocation() {
        return mLastKnownLocation;
    }

    private class LocationListenerImpl implements LocationListener {
        @Override
        public void onLocationChanged(final Location location) {
            // Each update replaces the stored location, which getLastKnownLocation then returns.
            mLastKnownLocation = location;
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onProviderDisabled(final String provider) {
        }
    }

}
