package com.welravo.instavoice.utility;

import android.content.Context;
import android.location.Location;

/**
 * An abstraction for location lookups.
 */
public interface LocationProvider {

    /**
     * Callback through which the provider delivers locations.
     */
    public abstract class LocationCallback {

        /**
         * Called when location is available
         */
        public abstract void onLocation(Location location);

    }

    /**
     * Start updates for location. Listener will be provided location updates.
     *
     * @param context the calling context 
     * @return true if success, false otherwise
     */
    public boolean startUpdates(final Context context, final LocationCallback callback);

    /**
     * Returns the last location from the location provider.
     */
    public Location getLastLocation();

    /**
     * Stops location updates.
     */
    public void stopUpdates();

    /**
     * Returns true if the location provider can run for this context.
     */
    public boolean isAvailable(final Context context);

}
