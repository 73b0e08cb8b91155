/*
 * Adjusts each location's altitude in place before the rest of the recording uses it. On devices
 * without a pressure sensor it range-checks the GPS altitude and smooths it over recent fixes. On
 * devices with one it leaves the location untouched and only keeps a running average of barometric
 * altitude in smoothedAltitude. register() and unregister() attach and detach the listener, and
 * reset() clears the smoothing state.
 */
package recording;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;

public class PressureAltitudeFilter implements SensorEventListener
{
  private final SensorManager sensorManager;
  private Sensor pressureSensor;
  /**
   * -(1<<31) overflows back to Integer.MIN_VALUE and marks "no value yet", both here and in
   * altitudeHistory.
   */
  private float smoothedAltitude=-(1<<31);
  private int sampleCount;
  private boolean registered;
  private double[] altitudeHistory={-(1<<31),-(1<<31),-(1<<31)};
  
  public PressureAltitudeFilter(Context context)
  {
    sensorManager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    initPressureSensor();
  }

  private void initPressureSensor()
  {
    if(sensorManager!=null)
    {
      pressureSensor=sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
      Log.e("sws", "initPressureSensor =="+(pressureSensor==null));
    }
  }

  private boolean isValidAltitude(double altitude)
  {
    return altitude>-300&&altitude<6000;
  }

  private boolean hasPressureSensor()
  {
    return pressureSensor!=null;
  }
  
  public static boolean isFiniteValue(float value) {
      return !Float.isInfinite(value) && !Float.isNaN(value);
  }


  public void applyAltitude(Location location)
  {
	  // With a pressure sensor present, the GPS altitude passes through unchanged.
	  if(hasPressureSensor()) {
    	  return;
      }
	  // 获取当前GPS的海拔高度
    double altitude=location.getAltitude();
    // 判断当前的海拔高度是否正常
    if(isValidAltitude(altitude))
    {
      if(smoothedAltitude==-(1<<31))
      {
        smoothedAltitude=(int)altitude;
      }
        // The window shifts first, but slot 2 still holds the previous fix until it is overwritten
        // below, so the average leaves out the current reading. Fixes of 100 and 103 are reported
        // as they are, since there are too few samples; the third fix is then reported as
        // (int)((100+103+103)/3)=102 whatever its own altitude.
        altitudeHistory[0]=altitudeHistory[1];
        altitudeHistory[1]=altitudeHistory[2];
        if(altitudeHistory[0]>-(1<<31)
             &&altitudeHistory[1]>-(1<<31)
        	 && altitudeHistory[2] > -(1<<31)) {
        	 smoothedAltitude=(int)((altitudeHistory[0]+altitudeHistory[1]+smoothedAltitude)/3.0);
        } else {
           smoothedAltitude = (int)altitude;
        }
        location.setAltitude(smoothedAltitude);
       altitudeHistory[2]=altitude;
    }else{
    	// Altitudes outside the exclusive range -300 to 6000 are reported as 0 and do not enter
    	// the history.
    	location.setAltitude(0);
    }
  }

  public void register()
  {
    if(pressureSensor!=null&&!registered)
    {
      // 1000000 is the sampling period in microseconds (1 s). registered stays false if
      // registration fails, so a later call tries again.
      registered=sensorManager.registerListener(this,pressureSensor,1000000);
      Log.e("sws", "registerSensorListener =="+registered);
    }
  }

  public void reset()
  {
    smoothedAltitude=-(1<<31);
    sampleCount=0;
    altitudeHistory=new double[]{-(1<<31),-(1<<31),-(1<<31)};
  }

  public void unregister()
  {
    if(sensorManager!=null&&registered)
    {
    	  Log.e("sws", "unregisterSensorListener ==");
      registered=false;
      sensorManager.unregisterListener(PressureAltitudeFilter.this);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor,int accuracy)
  {
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {

    // Converts pressure in hPa to metres against standard sea-level pressure. Each reading then
    // halves the weight of the old average, so 100 followed by 104 gives 102.
    float altitude=SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,event.values[0]);
    
      if(isFiniteValue(altitude)) {
          if(smoothedAltitude == -(1 << 31)) {
              smoothedAltitude = altitude;
          } else {
              smoothedAltitude = (altitude + smoothedAltitude) / 2f;
          }
      }

  }
}
