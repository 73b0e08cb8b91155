/*
 * Keeps the signed-in user's exercise totals in one process-wide LiveData that screens observe or
 * read directly. requestStatistics fetches the user-info endpoint on an IO thread with the current
 * app version and network token, turns a successful reply into a statistics bean and publishes it
 * on the main thread. Only one request is in flight at a time: each new request disposes the
 * previous subscription, and the result and error paths clear it. An empty or failed reply leaves
 * the last published value in place.
 */
package app.account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.prefs.AppSettings;
import app.api.request.UserInfoRequest;
import app.user.api.UserApi;
import app.util3.AppInfoUtils;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.ExerciseStatisticsBean;
import com.zaltarix.http.user.model.LoginResult;

import api.ApiClient;

import response.ApiResponse;

import callback.ErrorCallback;

public class ExerciseStatisticsManager {
    private static final class InstanceHolder {
        static final ExerciseStatisticsManager instance = new ExerciseStatisticsManager();
    }
    public static ExerciseStatisticsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Subscription of the request in flight, set when it subscribes and cleared by cancelRequest;
     * null when idle.
     */
    private Disposable disposable;
    /**
     * Built lazily on the first request and reused after that.
     */
    private UserApi statisticsApi;
    private MutableLiveData<ExerciseStatisticsBean> statisticsLiveData = new MutableLiveData();
    private ExerciseStatisticsManager(){}
    private void cancelRequest(){
        if(disposable!=null){
            if(!disposable.isDisposed()){
                disposable.dispose();
            }
        }
        disposable=null;
    }
    public LiveData<ExerciseStatisticsBean> getStatisticsLiveData(){
        return statisticsLiveData;
    }
    public ExerciseStatisticsBean getStatistics(){
        return statisticsLiveData.getValue();
    }
    public void requestStatistics(){
        // Disposes any earlier request so that an older reply cannot overwrite the result of this
        // one.
        cancelRequest();
        Context context = SkiApplication.appContext;
        String version=null;
        try {
            // If the version lookup throws, version stays null and the method returns below
            // without sending anything.
            version = AppInfoUtils.getAppVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getNetToken returns the cached field without reading preferences. Only hasNetToken or a
        // saved session fills it, so a token that was never loaded counts as empty here.
        String token = UserProfileManager.getInstance().getNetToken();
        if(version==null||TextUtils.isEmpty(token)){
            return;
        }
        String channel = AppSettings.getInstance().getChannel(context);
        if(statisticsApi==null){
            statisticsApi = new UserApi(ApiClient.getClient());
        }
        ((UserInfoRequest) statisticsApi.acquireUserInfo(token, null, null).setVersion(version)).fetchUserInfo()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe((d) -> setDisposable(d))
                .map((r) -> new ExerciseStatisticsBean[]{mapToStatistics(r)})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((beans) -> handleResult(beans[0]), new ErrorCallback() {
                    @Override
                    public void onError(String message) throws Exception {
                        cancelRequest();
                        Log.e("ExerciseStatistics","ExerciseStatistics =="+message);
                    }
                });
    }
    private void setDisposable(Disposable d) throws Exception {
        this.disposable=d;
    }
    // A zero total time means the user has no recorded activity yet
    private static ExerciseStatisticsBean mapToStatistics(ApiResponse<LoginResult> res) throws Exception {
        if(res!=null){
            int err = res.getCode();
            if(err==0){
                LoginResult ret = res.getData();
                if(ret==null||"0".equals(ret.getAct_total_time())){
                    return null;
                }
                ExerciseStatisticsBean data = new ExerciseStatisticsBean();
                data.act_max_drop=ret.getAct_max_drop();
                data.act_total_count=ret.getAct_total_count();
                data.act_total_distance=ret.getAct_total_distance();
                data.act_total_nums=ret.getAct_total_nums();
                data.act_total_time=ret.getAct_total_time();
                return data;
            }
        }
        return null;
    }
    private void handleResult(ExerciseStatisticsBean stat) throws Exception {
        // Clears the finished subscription. A null result posts nothing, so observers keep the
        // last value they had.
        cancelRequest();
        if(stat!=null){
            postStatistics(stat);
        }
    }
    /**
     * Can be called from any thread. It tells the main thread apart by its name: on it the value
     * is set at once, and from other threads postValue delivers it on the main thread later.
     */
    public void postStatistics(ExerciseStatisticsBean statistics){
        String name = Thread.currentThread().getName();
        if("main".equals(name)){
            statisticsLiveData.setValue(statistics);
        }else{
            statisticsLiveData.postValue(statistics);
        }
    }
}
