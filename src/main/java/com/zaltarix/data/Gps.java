/*
 * Holds a latitude/longitude pair and keeps a static pool of up to three spare instances for
 * reuse. obtain takes one from the pool or allocates a new one, and recycle zeroes an instance and
 * stores it back. Both lock the same pool array, so they can be called from different threads.
 */
package com.zaltarix.data;

/**
 * GPS数据类
 */
public class Gps {
    //缓存池
    private static final Gps[] sOwnedPool = new Gps[3];
    private static final int POOL_SIZE = 3;

    //经纬度
    public double wgLat;
    public double wgLon;

    public Gps() {
    }

    public Gps(double lat, double lon) {
        setWgLat(lat);
        setWgLon(lon);
    }

    /**
     * 对象获取
     *
     * @return Gps对象
     */
    public static Gps obtain() {
        Gps gps;
        synchronized (sOwnedPool) {
            // Scans from slot 0 and takes the first filled slot, clearing it so no other caller
            // gets the same instance.
            for (int i = 0; i < POOL_SIZE; i++) {
                if (sOwnedPool[i] != null) {
                    gps = sOwnedPool[i];
                    sOwnedPool[i] = null;
                    return gps;
                }
            }
        }
        // Reached when every slot is empty, e.g. on the first call or after three obtains with no
        // recycle in between.
        gps = new Gps();
        return gps;
    }

    /**
     * 数据重置
     */
    private void reset() {
        wgLat = 0;
        wgLon = 0;
    }

    public double getWgLat() {
        return wgLat;
    }

    /**
     * 对象回收
     */
    public void recycle() {
        final Gps[] pool = sOwnedPool;
        synchronized (pool) {
            // Zeroing happens before the free-slot search, so the instance is reset even when all
            // three slots are taken and it is not kept.
            reset();
            for (int i = 0; i < POOL_SIZE; i++) {
                if (pool[i] == null) {
                    pool[i] = this;
                    return;
                }
            }
        }
    }

    public double getWgLon() {
        return wgLon;
    }

    public void setWgLat(double wgLat) {
        this.wgLat = wgLat;
    }

    public void setWgLon(double wgLon) {
        this.wgLon = wgLon;
    }

    @Override
    public String toString() {
        return wgLat + "," + wgLon;
    }
}
