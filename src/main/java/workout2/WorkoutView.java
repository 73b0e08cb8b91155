/*
 * Screen callbacks through which WorkoutPresenter pushes room members, device, location, weather,
 * GPS level, record and tracking-start updates.
 */
package workout2;

import app.presenter.BaseView;

import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.WeatherData;

import recordlist.RecordPresenter;

public interface WorkoutView extends BaseView {
    //成员个数改变
    void onRoomMembersChanged(int count, boolean isJoin, String userName);

    void onEnterRoomResult(boolean success);

    /**
     * Receives the device type from the presenter, which only forwards type 1.
     */
    void onDeviceDisconnected(int c);

    void onDeviceConnected(DeviceModel deviceModel);

    void onMemberLocationStart();

    void onRecordMetaUpdated(RecordMetaBean recordMetaBean);

    void onChannelChanged(String frequency);

    void onHeadsetConnectFailed();

    void onLoadingChanged(boolean status);

    void onTrackLoaded(RecordPresenter.TrackEvent event);

    void onWeatherUpdated(WeatherData weatherData);

    void onStartSuccess();

    void onGpsLevelChanged(int level);

    /**
     * Declared as Boolean, but the presenter always passes a non-null value.
     */
    void onExitRoomStatus(Boolean status);

    void onRoomEntered(boolean status);

    void onLocationUpdated(double latitude, double longitude);

    void onMemberLocationEnd();
}
