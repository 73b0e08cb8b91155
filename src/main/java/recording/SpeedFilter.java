/*
 * Limits implausible speed changes by rewriting each location's speed in place, judged against a
 * stored baseline sample. A first fix, or any fix after a zero baseline, is capped at 4 m/s
 * (5/1.25) and becomes the baseline. Later fixes whose acceleration exceeds a limit for the
 * baseline's speed band are treated as spikes.
 */
package recording;

import android.location.Location;

public class SpeedFilter
{
  private SpeedSample lastSample;
  private int spikeCount;

  public void filterSpeed(Location current)
  {
    if(lastSample==null)
    {
      lastSample=new SpeedSample();
      if(current.getSpeed()>5/1.25)
      {
          current.setSpeed((float)(5/1.25));
          lastSample.speed=5/1.25;
      }else{
          lastSample.speed=current.getSpeed();
      }
      lastSample.timeMillis=current.getTime();
      return;
    }
    if(lastSample.speed==0)
    {
        if(current.getSpeed()>5/1.25)
        {
            current.setSpeed((float)(5/1.25));
            lastSample.speed=5/1.25;
        }else{
            lastSample.speed=current.getSpeed();
        }
      lastSample.timeMillis=current.getTime();
      return;
    }
    // Elapsed time is truncated to whole seconds, so fixes under 1 s apart give acceleration 0 and
    // are always accepted. For example, with a baseline of 5 m/s, a fix 2 s later at 15 m/s gives
    // 5 m/s², which exceeds 4, and is reported as 5.5.
    long elapsedSeconds=(current.getTime()-lastSample.timeMillis)/1000;
    double lastSpeed=lastSample.speed;
    double newSpeed=current.getSpeed();
    double accel=elapsedSeconds==0?0:(newSpeed-lastSpeed)/elapsedSeconds;
    // 加速度超过当前速度区间的上限时视为跳变
    if((lastSpeed>0&&lastSpeed<=4&&accel>6)
       ||(lastSpeed>4&&lastSpeed<=8&&accel>4)
       ||(lastSpeed>8&&lastSpeed<=14&&accel>3)
       ||(lastSpeed>14&&accel>2))
    {
      spikeCount++;
      // Accepted fixes do not clear spikeCount, so the tenth spike since reset() or the last
      // forced acceptance becomes the new baseline unchanged.
      if(spikeCount>=10)
      {
        spikeCount=0;
        lastSample.speed=current.getSpeed();
        lastSample.timeMillis=current.getTime();
        return;
      }
      // Replaced by 110% of the baseline. Non-spike fixes become the new baseline.
      current.setSpeed((float)(lastSample.speed*1.1f));
    }else{
      lastSample.speed=current.getSpeed();
      lastSample.timeMillis=current.getTime();
    }
  }

  public void reset()
  {
    lastSample=null;
    spikeCount=0;
  }

  private static class SpeedSample
  {
    double speed;
    long timeMillis;
  }
}
