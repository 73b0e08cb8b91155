/*
 * Process-wide holder of three observable values: a login flag, a notification flag and a unit
 * type. The holder class creates the single instance on the first getInstance call, and the
 * constructor seeds each LiveData from AppSettings. The two flag setters post the new value and
 * write it back to AppSettings, while setUnitType only updates the LiveData.
 */
package app.session;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import altitude.config.AppConfig;
import app.prefs.AppSettings;

import com.zaltarix.SkiApplication;

public class UserSessionManager {
    private MutableLiveData<Boolean> loginStatus;
    private MutableLiveData<Boolean> notificationEnabled;

    public static UserSessionManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final UserSessionManager instance = new UserSessionManager();
    }

    private MutableLiveData<Integer> unitType;

    public LiveData<Boolean> getNotificationLiveData(){
        return notificationEnabled;
    }

    public LiveData<Boolean> getLoginLiveData(){
        return loginStatus;
    }
    /**
     * A missing value counts as false. postValue applies on a later main-thread pass, so right
     * after setLoggedIn this can still return the old state.
     */
    public boolean isLoggedIn() {
        Boolean loginState = loginStatus.getValue();
        return loginState != null && loginState;

    }

    public boolean isNotificationEnabled(){
        Boolean noteEnabled = notificationEnabled.getValue();
        return noteEnabled!=null&&noteEnabled;
    }

    public void setLoggedIn(Context context, boolean loggedIn) {
        loginStatus.postValue(loggedIn);
        AppSettings.getInstance().setTemperatureUnit(context, loggedIn);
    }

    /**
     * setValue must run on the main thread, and unlike the flag setters this does not save the
     * type to AppSettings.
     */
    public void setUnitType(int type) {
        unitType.setValue(type);
    }

    public void setNotificationEnabled(Context context, boolean enable){
        notificationEnabled.postValue(enable);
        AppSettings.getInstance().setMileUnit(context, enable);
    }

    /**
     * The constructor also calls setValue, so the first getInstance must happen on the main
     * thread.
     */
    private UserSessionManager() {
        loginStatus = new MutableLiveData<>();
        notificationEnabled = new MutableLiveData<>();
        unitType = new MutableLiveData<>();
        loginStatus.setValue(AppSettings.getInstance().getTemperatureUnit());
        notificationEnabled.setValue(AppSettings.getInstance().getMileUnit());
        int typeFromLocal =AppSettings.getInstance().getMapType(SkiApplication.instance);
        // -1 means nothing stored yet
        if (typeFromLocal==-1){
            if (AppConfig.debugMode){
                typeFromLocal = 2;
            }else {
                typeFromLocal = 1;
            }
        }
        unitType.setValue(typeFromLocal);
    }
}
