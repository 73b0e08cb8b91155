package app.location;

import com.zaltarix.data.AppLocationBean;

/**
 * app自定义的位置信息回调
 */
public interface LocationCallback {
    /**
     * 位置信息
     */
    void onLocation(AppLocationBean location);
}
