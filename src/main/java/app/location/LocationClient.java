package app.location;

/**
 * 定位，使用Android定位
 */
public interface LocationClient {
    /**
     * 移除回调
     */
    void removeCallback(LocationCallback callback);

    /**
     * 添加回调
     */
    void addCallback(LocationCallback callback);

    /**
     * 是否在定位
     */
    boolean isStarted();

    /**
     * 启动定位
     */
    void start();

    /**
     * 停止定位
     */
    void stop();
}
