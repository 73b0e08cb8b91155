/*
 * Receives each accepted fix with the count of satellites used in it.
 */
package gps.location;

import android.location.Location;

public interface LocationCallback {
	void onLocationUpdate(final Location location, int satellites);
}
