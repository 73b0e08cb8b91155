/*
 * Process-wide singleton around one AndroidLocationClient that adds a 15-second timeout.
 * startLocating and stopLocating move to the main thread when needed, so startClient, stopClient
 * and the timeout message all run there. Starting schedules a delayed timeout message; if it
 * arrives before a stop, the service stops the client and notifies the timeout listener. Callback
 * registration is passed straight to the client.
 */
package app.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.thread.ExecutorManager;
import app.util3.AppInfoUtils;

public class LocationService {
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile LocationService instance;
    private TimeoutListener timeoutListener;//超时监听
    private LocationClient client = null;
    /**
     * Bound to the main looper, so the timeout handling runs on the same thread as startClient and
     * stopClient.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOCATION_TIMEOUT) {
                // This already runs on the main thread, so stopLocating calls stopClient directly,
                // which also removes any other pending timeout messages.
                stopLocating();//定位超时时，要关闭定位服务
                if (timeoutListener != null) {
                    timeoutListener.onTimeout();
                }
            }
        }
    };

    public static LocationService getInstance(Context ctx) {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    // The application context is used so the singleton holds no activity. The
                    // first caller's context decides which one is used.
                    instance = new LocationService(ctx.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //私有化
    private LocationService(Context ctx) {
        if (client == null) {
            client = new AndroidLocationClient(ctx);
        }
    }

    private static final int MSG_LOCATION_TIMEOUT = 168;
    /**
     * 15 * 1000 = 15000 ms, passed to sendEmptyMessageDelayed as milliseconds.
     */
    private static final int LOCATION_TIMEOUT = 15 * 1000;//定位15 秒后超时。

    private void startClient() {
        // Without permission client.start leaves isStarted false. The timeout still fires after 15
        // s and reaches the listener, and each further startLocating posts another timeout
        // message.
        if (client != null && !client.isStarted()) {
            //handler延迟，发送消息
            handler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, LOCATION_TIMEOUT);
            client.start();//开始定位
        }
    }

    private void stopClient() {
        // Removed before the started check, so stopping also cancels a timeout scheduled by a
        // start that never took effect.
        handler.removeMessages(MSG_LOCATION_TIMEOUT);
        if (client != null && client.isStarted()) {
            client.stop();//停止定位
        }
    }

    /**
     * 增加定位回调函数
     */
    public boolean addCallback(LocationCallback callback) {
        // false tells the caller that nothing was registered.
        if (callback == null || client == null) {
            return false;
        }
        client.addCallback(callback);
        return true;
    }

    /**
     * 定位超时监听
     */
    public void setTimeoutListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }

    /**
     * 开始定位
     */
    public void startLocating() {
        if (AppInfoUtils.isMainThread()) {//当前线程是主线程
            this.startClient();
        } else {//当前线程不是 主线程
            ExecutorManager.getInstance().getMainExecutor().execute(this::startClient);
        }
    }

    /**
     * 停止定位
     */
    public void stopLocating() {
        if (AppInfoUtils.isMainThread()) {//当前线程是否是 主线程
            this.stopClient();
        } else {//当前线程不是 主线程
            ExecutorManager.getInstance().getMainExecutor().execute(this::stopClient);
        }
    }


    /**
     * 移除定位回调
     */
    public void removeCallback(LocationCallback callback) {
        if (callback != null && client != null) {
            client.removeCallback(callback);
        }
    }

    /**
     * 超时
     */
    public interface TimeoutListener {
        void onTimeout();
    }
}
