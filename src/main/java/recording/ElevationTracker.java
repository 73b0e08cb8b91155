/*
 * Accumulates total ascent and descent from successive location altitudes, using -32895.0 as the
 * marker for an unset stored altitude. update() needs a baseline fix first and then counts only
 * changes of at least 15 m. reset() restores the marker and zero totals, and setTotals() seeds the
 * totals when a stored session continues.
 */
package recording;

import android.location.Location;

public class ElevationTracker
{
  private double lastAltitude;
  private double maxAltitude;
  private double minAltitude;
  private long lastTime;
  private double totalAscent;
  private double totalDescent;

  public ElevationTracker()
  {
    reset();
  }
  
  private void updateExtremes(Location location) {
      double altitude = location.getAltitude();
      if(isValidAltitude(maxAltitude)) {
          maxAltitude = altitude;
      }
      if(isValidAltitude(minAltitude)) {
          minAltitude = altitude;
      }
      if(altitude > maxAltitude) {
          maxAltitude = altitude;
      }
      if(altitude < minAltitude) {
          minAltitude = altitude;
      }
  }

  private static boolean isValidAltitude(double altitude)
  {
    return altitude!=-32895.0;
  }

  public void update(Location location)
  {
     
      updateExtremes(location);
      
    double altitude=location.getAltitude();
    // The first fix after reset only sets the baseline and nothing is counted.
    if(!isValidAltitude(lastAltitude))
    {
      lastAltitude=altitude;
      lastTime=location.getTime();
      return;
    }
    double altitudeDifference=Math.abs(altitude-lastAltitude);
    // A jump over 40 m re-baselines only when at least 60 s have passed since the last accepted
    // fix; otherwise it falls through and is counted in full.
    if(altitudeDifference>40)
    {
    	//两点之间间隔大于40m  并且时间差至少在60秒
    	if (lastTime + 60000 <= location.getTime()) {
            lastTime=location.getTime();
        	lastAltitude=altitude;
        	return;
    	} 
    
    }
    // Changes under 15 m leave the baseline in place, so slow drift builds up: from 100 m, a 110 m
    // fix is ignored and a later 116 m fix adds 16 m of ascent.
    if(altitudeDifference<15)
    {
      return;
    }
    if(altitude>lastAltitude)
    {
      totalAscent+=altitudeDifference;
    } else
    {
      totalDescent+=altitudeDifference;
    }
    lastTime=location.getTime();
    lastAltitude=altitude;
  }
  
  public double getAscent() {
      return totalAscent;
  }
  
  public double getDescent() {
      return totalDescent;
  }

  public void reset()
  {
    lastAltitude=-32895.0;
    maxAltitude=-32895.0;
    minAltitude=-32895.0;
    lastTime=-1;
    totalAscent=0;
    totalDescent=0;
  }
  
  /**
   * lastAltitude is left as it was, so after reset() the next update only re-baselines.
   */
  public final void setTotals(double totalAscent, double totalDescent) {
      this.totalAscent = totalAscent;
      this.totalDescent = totalDescent;
  }
}
