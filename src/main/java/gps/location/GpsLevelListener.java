package gps.location;

public interface GpsLevelListener {
	/**
	 * level 0..4 from the number of satellites used in the fix.
	 */
	void onSignalLevelChanged(int level);
}
