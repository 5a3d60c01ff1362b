/*
 * Takes a one-off snapshot of the device position when constructed. It reads the last known fix
 * from GPS first, and from the network provider only if GPS gave none. A fix found this way copies
 * its latitude, longitude and truncated accuracy into fields that the getters return; with no fix
 * they stay at 0. Nothing subscribes to location updates, so a newer position needs another
 * getLocation() call.
 */
package com.zero.iad.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreUtil;
import com.zero.iad.core.utils.AdLogger;

/**
 * get user location.
 */
public class GpsTracker {
    private double longitude;
    private double latitude;
    private int accuracy = 0;
    /**
     * Starts at 3 and is changed only by getLocation. It stays 3 when the context is missing, when
     * an exception is caught, or when the enabled providers return no fix.
     */
    private int type = 3;  //0,no provider; 1,gps; 2,net

    private String extra = "";
    private String countryCode = "";
    private String adminArea = "";
    private String locality = "";

    protected LocationManager locationManager;
    private Location lastLocation;

    // flag for network status
    private boolean networkEnabled = false;

    public GpsTracker() {
        getLocation();
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public int getAccuracy() {
        return this.accuracy;
    }

    public int getType() {
        return this.type;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getLocality() {
        return locality;
    }

    public Location getLocation() {

        try {

            // Without a context from CoreUtil, the method returns null at once, before any field
            // is touched.
            if (CoreUtil.getContext() == null) {
                return null;
            }

            locationManager = (LocationManager) CoreUtil.getContext().getSystemService(Context.LOCATION_SERVICE);

            //Get the GPS status
            boolean gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            //Get the network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // When both providers are disabled, type is set to 0 and neither provider is asked for
            // a fix.
            if (!gpsEnabled && !networkEnabled) {
                // no provider is enabled
                this.type = 0;
            } else {
                if (gpsEnabled) {
                    //gps
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                    if (lastLocation != null) {
                        this.type = 1;
                    }
                }
                if (networkEnabled) {
                    // The network provider is queried only when the GPS branch left no fix.
                    if (lastLocation == null) {
                        AdLogger.getInstance().d("GPSTracker", "Positioning through the network");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }
                    if (lastLocation != null) {
                        this.type = 2;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // logged and swallowed. The method still goes on to apply and return whatever
            // lastLocation holds.
            AdLogger.getInstance().e("GPSTracker", e.getMessage());
            AdLogger.getInstance().e("GPSTracker", "Error : Location Impossible to connect to LocationManager");
        }

        if (lastLocation != null) {
            updateLocation(lastLocation);
        }

        return lastLocation;
    }

    private void updateLocation(Location location) {

        if (location != null) {

            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            // The int cast truncates the accuracy in metres toward zero, so 12.7 becomes 12.
            this.accuracy = (int) location.getAccuracy();
        }
    }

}
