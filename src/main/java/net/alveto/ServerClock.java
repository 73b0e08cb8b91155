/*
 * Keeps the gap between device time and server time in whole seconds. A device at 1,000,000 ms and
 * a server at 990,000 ms give an offset of 10, so server seconds are device seconds minus 10.
 */
package net.alveto;

public class ServerClock {

    private long timeOffset = 0;

    private ServerClock() {
    }

    public static ServerClock getInstance() {
        return SingletonHolder.instance;
    }

    public long getServerTimeSeconds() {
        return (System.currentTimeMillis() / 1000) - timeOffset;
    }

    public void setServerTime(long millis) {
        timeOffset = (System.currentTimeMillis() - millis) / 1000;
    }


    private static final class SingletonHolder {
        static final ServerClock instance = new ServerClock();
    }
}
