/*
 * Drives a paged list of activity records shown in a RecyclerView, filling it from the local
 * database first and then from the server. A refresh clears the shared `records` list and reads
 * local rows 20 at a time. Once the local rows run out, it fetches server pages, stores new rows
 * in the database and appends them. `loading` serialises these loads: it is set before a load
 * starts and cleared in `finishRefresh`, which every load path reaches through `refreshList`.
 * Deleting a record, downloading a record's detail and workout-upload events from the bus all
 * update that same list and notify the adapter. `attachView` must run before any load, because the
 * loads use the adapter and refresh layout it creates.
 */
package recordlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.RecordItemBean;
import com.zaltarix.data.SpeedSession;
import com.zaltarix.http.record.model.RecordListResp;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.WorkoutEvent;
import com.zaltarix.view.CustomSwipeRefreshLayout;

import app.util3.AndroidUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import app.account.ExerciseStatisticsManager;
import app.account.UserProfileManager;

import app.dao.DataManager;

import app.prefs.AppSettings;

import app.presenter.WeakPresenter;

import app.recycler2.LoadMoreAdapter;
import app.recycler2.RecordAdapter;

import io.reactivex.disposables.Disposable;
import app.rx3.DisposableGroup;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import workout3.RecordUploader;
import workout3.SessionJsonParser;
import workout3.WorkoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import api.ApiClient;

import response.ApiResponse;

import callback.ErrorCallback;

import t4.RecordRestFactory;

import recordrequest.RecordUploadBuilder;

/**
 * Acts as both the adapter's load-more and item-click listener and the refresh layout's refresh
 * handler, so all list paging and taps are routed through this presenter.
 */
public class RecordListPresenter  extends WeakPresenter<RecordListView> implements LoadMoreAdapter.OnLoadMoreListener,LoadMoreAdapter.OnItemClickListener{
    private TagLogger logger = new TagLogger("RecordListPresenter");
    private CustomSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private Context context;
    private DisposableGroup disposables;
    /**
     * Handed to `RecordAdapter` in `setupRecyclerView`, so every add, remove or clear here changes
     * what the adapter shows once it is notified.
     */
    private List<RecordItemBean> records = new ArrayList<>();
    private RecordAdapter recordAdapter;
    /**
     * True while a database or network page load is in flight; it blocks new loads and makes the
     * touch listener consume every touch on the list until `finishRefresh` resets it.
     */
    private boolean loading;
    /**
     * Set once a server page comes back invalid or empty; nothing in this class sets it back to
     * false, so later calls to `loadRecordsFromNet` go straight to `refreshList`.
     */
    private boolean noDataFromNet;
    /**
     * Set when a database read leaves the list below one page, which switches `onScrolledToEnd`
     * from database reads to server pages; only `onLoadMore` clears it.
     */
    private boolean noMoreLocalRecords;
    private RecordRestFactory restFactory;
    /**
     * One-based server page index, sent with each list request and advanced only after a page is
     * processed without a -1 result.
     */
    private int page = 1;
    /**
     * Read once in the constructor; the value "00000" keeps every load path local and never calls
     * the server list request.
     */
    private String userId;
    /**
     * Lets pull-to-refresh start only when the list is scrolled to its very top, so a downward
     * drag elsewhere scrolls the list instead.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isViewAttached()) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // `findFirstCompletelyVisibleItemPosition` returns 0 only when the first row is fully
            // shown; for an empty list it returns -1, which disables refreshing.
            refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
        }
    };
    /**
     * Created only in the constructor and disposed in `detachView`, so a presenter that has been
     * detached no longer receives upload events.
     */
    private Disposable workoutEventSubscription;
    /**
     * Starts listening for workout upload results and may request exercise statistics at
     * construction, before any view is attached.
     */
    public RecordListPresenter(Context context) {
        this.context = context;
        disposables = new DisposableGroup();
        userId = UserProfileManager.getInstance().getUserId();
        subscribeWorkoutEvents();
        checkExerciseInfo();
    }

    /**
     * Copies one server list entry into a new `Record` marked as uploaded and inserts it; the
     * returned row id later becomes the item's `sessionId`, and `saveNetRecords` treats any value
     * of 0 or below as a failed insert.
     */
    private long saveRecord(RecordListResp.ListsBean list) {
        Record r = new Record();
        r.setActivity_id(list.getActivity_id());
        r.setStart_date(list.getStart_date());
        r.setSkateboard_type(list.getSkateboard_type());
        r.setMax_drop((float) list.getMax_drop());
        r.setMax_slope((float) list.getMax_slope());
        r.setMax_speed((float) list.getMax_speed());
        r.setDistance(list.getDistance());
        r.setActive_nums(list.getActive_nums());
        r.setThumbURL(list.getThumbURL());
        r.setUserId(userId);
        // Marking the row uploaded makes `deleteRecord` remove it on the server as well when a
        // network is available.
        r.setUpload(1);
        long index = DataManager.getInstance().insertServerRecord(context, r);
        return index;
    }

    private void clearRecords() {
        records.clear();
    }

    /**
     * Removes a record's stored sessions on an IO thread and, back on the main thread, drops the
     * item from the list unless the delete count is -1; the view is told the outcome either way
     * while attached.
     */
    private void deleteRecordFromDb(final RecordItemBean item) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                //这种情况删除本地数据库中的该条记录
                int i = DataManager.getInstance().deleteSessions(item.sessionId);
                logger.errorIfDebug("deleteRecordFromDb =i=" + i);
                emitter.onNext(i);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (isViewAttached()) {
                            // Only -1 counts as failure here, so a count of 0 still removes the
                            // item from the list.
                            if (integer != -1) {
                                records.remove(item);
                                recordAdapter.notifyDataSetChanged();
                            }
                            getView().onRecordDeleted(integer != -1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.errorIfDebug("deleteRecordFromDb =error=" + throwable.getMessage());
                        if (isViewAttached()) {
                            getView().onRecordDeleted( false);
                        }
                    }
                });
    }

    private void hideProgress() {
        if (isViewAttached()) {
            getView().hideProgress();
        }
    }

    /**
     * 下载记录详情
     */
    private void downloadRecordDetail(final RecordItemBean item) {
        // Requests the full detail of a server record by its `serviceId`, stores its track data
        // under the local `sessionId`, then opens the detail screen; a missing app version name
        // aborts before any request.
        final String sessionId = item.sessionId;
        String serviceId = item.serviceId;
        // The factory is created lazily and shared by all three request paths.
        ensureRestFactory();
        RecordUploadBuilder request = restFactory.createRequest();
        try {
            String appVersion = AndroidUtils.getAppVersionName(context);
            String channel = AppSettings.getInstance().getChannel(context);
            String netToken = UserProfileManager.getInstance().getNetToken();
            request.setActivityId(serviceId)
                    .setAppVersion(appVersion)
                    .setChannel(channel)
                    .setNetToken(netToken);
            Observable<ApiResponse<Record>> response = request.fetchRecordDetail();
            // The progress indicator is shown only after the request object is built, so failing
            // to read the app version never shows it.
            showProgress();
            response.subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            disposables.add(disposable);
                        }
                    })
                    .map(new Function<ApiResponse<Record>, Integer>() {
                        @Override
                        public Integer apply(ApiResponse<Record> response) throws Exception {
                            // A null response or non-zero code maps to -1, which the subscriber
                            // treats like a failed save.
                            if (response == null || response.getCode() != 0) {
                                return -1;
                            }

                            Record data = response.getData();
                            if (data == null) {
                                return -1;
                            }

                            // Runs on the IO thread; a non-numeric `sessionId` or unparsable point
                            // value makes `saveGpsPoints` throw, which sends the chain to the
                            // error callback instead of the success branch.
                            int index = saveGpsPoints(data, sessionId);
                            return index;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer index) throws Exception {
                            hideProgress();
                            if (index != -1) {
                                // Marks the item in memory so the next tap opens the detail
                                // directly instead of downloading again.
                                item.gpsPointValid = 1;
                                //更新本地数据源
                                if (isViewAttached()) {
                                    getView().openRecordDetail(Long.valueOf(sessionId));
                                }
                            } else {
                                // On the -1 path the detail screen is not opened; the view is only
                                // told to stop its detail-loading state.
                                setDetailLoading(false);
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String error) throws Exception {
                            logger.errorIfDebug("downloadRecordDetail error ==" + error);
                            hideProgress();
                            setDetailLoading(false);
                        }
                    });

        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the app's own package name cannot be resolved; the view is reset the
            // same way as for a failed request.
            e.printStackTrace();
            setDetailLoading(false);
            hideProgress();
        }
    }

    private void setDetailLoading(boolean loading) {
        if (isViewAttached()) {
            getView().setDetailLoading(loading);
        }
    }

    /**
     * Common end of every load path: it notifies the adapter, ends the refresh spinner, clears
     * `loading` and updates the empty-state view.
     */
    private void refreshList() {
        // With an empty list the adapter is not notified here; `updateEmptyView` still reports
        // that there are no rows.
        if (records != null && records.size() > 0) {
            recordAdapter.notifyDataSetChanged();
        }
        finishRefresh();
        updateEmptyView();
    }

    /**
     * 每页的缺省大小
     */
    private int pageSize() {
        // Used both as the database read limit and as the threshold for deciding that the local
        // rows have run out.
        return 20;
    }


    /**
     * With `page` at 1, a successful first server page makes the next request ask for page 2.
     */
    private void nextPage() {
        page++;
    }

    /**
     * Builds the REST factory on first use from the shared `ApiClient`, so requests made before
     * any network call still get a factory.
     */
    private void ensureRestFactory() {
        if (restFactory == null) {
            restFactory = new RecordRestFactory(ApiClient.getInstance());
        }
    }
    /**
     * The touch listener below never calls `performClick`, which is why the accessibility lint
     * warning is suppressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupRecyclerView(Context context) {
        // The adapter receives the presenter's own `records` instance, so list changes elsewhere
        // in this class show up after a notify call.
        recordAdapter = new RecordAdapter(context, recyclerView, records);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recordAdapter.setLoadMoreListener(this);
        recordAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(recordAdapter);
        refreshLayout.setOnRefreshEvent(this);
        refreshLayout.forceRefreshState();
        // Returning `loading` consumes all touches while a page loads, so the user cannot scroll
        // or tap rows in the middle of an update.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loading;
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Reads up to `pageSize()` local records starting at `offset` on an IO thread, converts them
     * to list items and decides on the main thread whether to fall through to the server.
     */
    private void loadRecordsFromDb(final String userId, final int offset) {
        Observable.create(new ObservableOnSubscribe<List<RecordItemBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RecordItemBean>> emitter) throws Exception {
                // The session id of the workout that is running is passed to the query along with
                // the paging values and the user id.
                long id = WorkoutManager.getInstance().getSessionId();
                logger.errorIfDebug("running sessionId =" + id);
                List<RecordItemBean> beans = new ArrayList<>();
                // The offset is the number of rows already in the list: 0 after a refresh, 20
                // after one full page.
                List<Record> temps = DataManager.getInstance().queryRecords(offset, pageSize(), id, userId);
                if (temps != null && temps.size() > 0) {
                    for (Record r : temps) {
                        RecordItemBean b = new RecordItemBean();
                        b.dis = r.getDistance();
                        b.gpsPointValid = r.getGpsPointValid();
                        b.serviceId = r.getActivity_id();
                        b.sessionId = String.valueOf(r.getSessionId());
                        b.maxSpeed = r.getMax_speed();
                        b.verticalDrop = r.getMax_drop();
                        b.runs = r.getActive_nums();
                        b.skiMode = r.getSkateboard_type();
                        b.thumbUrl = r.getThumbURL();
                        b.uploaded = r.getUpload();
                        b.startTime = r.getStart_date();
                        beans.add(b);
                    }
                }
                emitter.onNext(beans);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<RecordItemBean>>() {
                    @Override
                    public void accept(List<RecordItemBean> neededRecords) throws Exception {
                        // Appends the batch, then decides between finishing now and continuing
                        // with a server page.
                        if (neededRecords != null && neededRecords.size() > 0) {
                            records.addAll(neededRecords);
                            //说明数据库中的数据已经全部加载,一次加载20条记录,
                            if (records.size() < pageSize()) {
                                noMoreLocalRecords = true;
                                logger.errorIfDebug("数据库中有数据 < " + pageSize());
                                // For users other than "00000", the local rows are shown at once
                                // and the server is asked for more; `loading` stays true until
                                // that request ends in `refreshList`.
                                if (!userId.equals("00000")) {
                                    recordAdapter.notifyDataSetChanged();
                                    updateEmptyView();
                                    loadRecordsFromNet();
                                } else {
                                    refreshList();
                                }
                            } else {
                                logger.errorIfDebug("数据库中有数据 >= " + pageSize());
                                refreshList();
                            }
                        } else {
                            // An empty read for user "00000" ends the load at once; for any other
                            // user it goes to the server page request.
                            if (userId.equals("00000")) {
                                logger.errorIfDebug("默认用户  数据库中没有数据");
                                refreshList();
                            } else {
                                logger.errorIfDebug(" 数据库中没有数据  网络拉取记录数据");
                                loadRecordsFromNet();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A database failure still goes through `refreshList`, so `loading` is
                        // cleared and the spinner stops.
                        logger.errorIfDebug("loadDataFromDb error==" + throwable.getMessage());
                        refreshList();
                    }
                });
    }

    /**
     * Requests exercise statistics only when a network token exists and none are cached, which
     * avoids a request for every new presenter.
     */
    private void checkExerciseInfo() {
        if (UserProfileManager.getInstance().hasNetToken()
                && ExerciseStatisticsManager.getInstance().getStatistics() == null) {
            logger.errorIfDebug("loadExerciseInfo =-----------");
            ExerciseStatisticsManager.getInstance().requestStatistics();
        }
    }


    /**
     * Fetches server page `page`, stores new records on the IO thread and advances or stops paging
     * according to the `saveNetRecords` result.
     */
    private void loadRecordsFromNet() {
        // Offline or after an empty server page, the load ends right away through `refreshList`,
        // so `loading` is still cleared.
        if (!NetworkUtils.isNetworkAvailable(context) || noDataFromNet) {
            logger.errorIfDebug("loadRecordFromNet 网络未打开 或者 isNoDataFromNet=" + noDataFromNet);
            refreshList();
            return;
        }
        ensureRestFactory();
        RecordUploadBuilder request = restFactory.createRequest();
        try {
            String appVersion = AndroidUtils.getAppVersionName(context);
            String channel = AppSettings.getInstance().getChannel(context);
            String netToken = UserProfileManager.getInstance().getNetToken();
            // The page index is sent as a string built from the current `page` counter.
            request.setPageIndex(String.valueOf(page))
                    .setAppVersion(appVersion)
                    .setNetToken(netToken)
                    .setChannel(channel);
            Observable<ApiResponse<RecordListResp>> response = request.fetchRecordList();
            response
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            disposables.add(disposable);
                        }
                    })
                    .flatMap(new Function<ApiResponse<RecordListResp>, ObservableSource<Integer>>() {
                        @Override
                        public ObservableSource<Integer> apply(ApiResponse<RecordListResp> listApiResponse) throws Exception {
                            // The database writes happen inside the stream on the IO thread; the
                            // list additions they trigger are posted to the main thread.
                            int index = saveNetRecords(listApiResponse);
                            return Observable.just(index);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer index) throws Exception {
                            logger.errorIfDebug("loadRecordFromNet result==" + index);
                            // Any result other than -1 advances the page, even when every record
                            // on it was already stored locally.
                            if (index != -1) {
                                nextPage();
                            } else {
                                // A -1 result stops all further server paging for this presenter,
                                // because `noDataFromNet` is never reset.
                                noDataFromNet = true;
                            }
                            refreshList();
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String error) throws Exception {
                            logger.errorIfDebug("loadRecordFromNet error==" + error);
                            refreshList();
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            refreshList();
        }

    }

    /**
     * 保存具体的Session数据
     * @param sessionId 当前的记录sessionId
     */
    private int saveGpsPoints(Record r, String sessionId) {
        // Returns 0 when the record row was updated and -1 otherwise; the result of
        // `updateGpsValid` is only logged.
        int index = -1;
        // Points are saved only when updating the stored record affected at least one row, so an
        // unknown `sessionId` saves nothing.
        if (updateRecordDetails(r, sessionId) > 0) {
            List<GpsSession> gpsSessions = SessionJsonParser.parseGpsSessions(r.getCoords());
            List<String> distances = SessionJsonParser.parseChunkList(r.getDistances());
            List<String> elevations = SessionJsonParser.parseChunkedStrings(r.getElevations());
            List<String> speeds = SessionJsonParser.parseStringChunks(r.getSpeeds());
            if (gpsSessions != null && gpsSessions.size() > 0) {
                // Throws `NumberFormatException` when `sessionId` is not a whole number; the error
                // then travels up to the caller's stream.
                final int sessionIdInt = Integer.valueOf(sessionId);
                List<GpsSession> needGps = new ArrayList<>();
                List<SpeedSession> needSpeed = new ArrayList<>();
                List<ElevationSession> needElevation = new ArrayList<>();
                // Points, speeds, elevations and distances are paired by index; for example, 3
                // points with 2 speeds give speed rows for points 0 and 1 only, and point 2 gets
                // an elevation row with no speed.
                for (int i = 0; i < gpsSessions.size(); i++) {
                    GpsSession gps = gpsSessions.get(i);
                    gps.internalSessionId = sessionIdInt;
                    SpeedSession speedSession = null;
                    // A speed entry exists only when index `i` is in range; it is written both
                    // onto the GPS point and into a separate speed row.
                    if (speeds != null && speeds.size() > 0) {
                        if (i < speeds.size()) {
                            gps.speed = Float.valueOf(speeds.get(i));
                            speedSession = new SpeedSession();
                            speedSession.internalSessionId = sessionIdInt;
                            speedSession.speed = Float.valueOf(speeds.get(i));
                        }
                    }
                    ElevationSession elevationSession = null;
                    // An elevation row copies the speed of the same index when one exists, so both
                    // tables carry that value.
                    if (elevations != null && elevations.size() > 0 && i < elevations.size()) {
                        elevationSession = new ElevationSession();
                        elevationSession.internalSessionId = sessionIdInt;
                        elevationSession.elevation = Float.valueOf(elevations.get(i));
                        if (speedSession != null) {
                            elevationSession.speed = speedSession.speed;
                        }
                    }
                    //如果距离有效
                    if (distances != null && distances.size() > 0 && i < distances.size()) {
                        // The distance for index `i` is copied into the speed and elevation rows
                        // that exist for this index; nothing stores it on the GPS point itself.
                        double distance = Double.parseDouble(distances.get(i));
                        if (speedSession != null) {
                            speedSession.distance = distance;
                        }

                        if (elevationSession != null) {
                            elevationSession.distance = distance;
                        }
                    }
                    needGps.add(gps);
                    if (elevationSession != null) {
                        needElevation.add(elevationSession);
                    }
                    if (speedSession != null) {
                        needSpeed.add(speedSession);
                    }
                }
                //有效的path数据
                if (needGps.size() > 0 || needSpeed.size() > 0 || needElevation.size() > 0) {
                    // All three lists are saved in one call; the clears afterwards only empty the
                    // local lists.
                    DataManager.getInstance().saveSessions(needGps, needSpeed, needElevation);
                    needGps.clear();
                    needSpeed.clear();
                    needElevation.clear();
                }
            }
            // Sets the record's GPS-valid flag to 1, which together with `item.gpsPointValid` lets
            // later taps skip the download.
            index = DataManager.getInstance().updateGpsValid(context, 1, sessionId);
            logger.errorIfDebug("updateRecordGpsPointFlag ==" + index);
            // Returns 0 on this path whether or not any points were parsed or the flag update
            // succeeded.
            return 0;
        } else {
            // -1 sends the caller down its failure branch without touching the session tables.
            return -1;
        }
    }

    /**
     * 保存从网络获取的记录数据
     * @return 0:已处理返回的记录,-1:响应无效或没有记录
     */
    private int saveNetRecords(ApiResponse<RecordListResp> listApiResponse) {
        // A null response, non-zero code, null body or empty `lists` each return -1, which makes
        // the caller set `noDataFromNet`.
        if (listApiResponse == null || listApiResponse.getCode() != 0) {
            return -1;
        }
        RecordListResp r = listApiResponse.getData();
        if (r == null) {
            return -1;
        }
        List<RecordListResp.ListsBean> lists = r.getLists();
        if (lists == null || lists.size() <= 0) {
            logger.errorIfDebug("lists 中没有数据====");
            return -1;
        }
        for (RecordListResp.ListsBean list : lists) {
            String activityId = list.getActivity_id();
            // Records whose activity id is already stored are skipped, so fetching a page twice
            // does not duplicate rows.
            boolean success = DataManager.getInstance().hasServerId(activityId);
            if (success) {
                logger.errorIfDebug("当前的记录存在======");
                continue;
            } else {
                logger.errorIfDebug("添加记录= ===" + list);
            }
            // Each new entry is inserted on its own; one failed insert is logged and the loop
            // moves on to the next entry.
            long index = saveRecord(list);
            logger.errorIfDebug("添加记录= index===" + index);
            // The positive row id becomes the item's `sessionId`, which later delete, detail and
            // upload-event lookups use.
            if (index > 0) {
                RecordItemBean bean = new RecordItemBean();
                bean.sessionId = String.valueOf(index);
                bean.startTime = list.getStart_date();
                bean.dis = list.getDistance();
                bean.maxSpeed = list.getMax_speed();
                bean.verticalDrop = (float) list.getMax_drop();
                bean.runs = list.getActive_nums();
                bean.skiMode = list.getSkateboard_type();
                bean.serviceId = list.getActivity_id();
                bean.thumbUrl = list.getThumbURL();
                bean.uploaded = 1;
                // Added on the main thread, where the adapter reads the list.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        records.add(bean);
                    }
                });
            } else {
                logger.errorIfDebug("添加记录失败===");
            }
        }
        // 0 means the response held entries, even if all were duplicates or failed to insert.
        return 0;
    }

    /**
     * Subscribes to workout events on the bus; a successful upload with code 200 updates the
     * matching list item in place.
     */
    private void subscribeWorkoutEvents() {
        workoutEventSubscription = RxBus.get().doSubscribe(WorkoutEvent.class, new Consumer<WorkoutEvent>() {
            @Override
            public void accept(WorkoutEvent event) throws Exception {
                // Events with other codes, or results with no data or `success` false, are
                // ignored.
                if (event != null && event.code == 200) {
                    RecordUploader.UploadResult data = event.data;
                    if (data != null && data.success) {
                        //更新当前的缺省数据
                        if (records != null && records.size() > 0) {
                            for (RecordItemBean itemBean : records) {
                                // Matches on the local `sessionId` string and stops at the first
                                // match, so at most one item is updated per event.
                                if (data.sessionId.equals(itemBean.sessionId)) {
                                    itemBean.serviceId = data.serviceId;
                                    itemBean.thumbUrl = data.thumbUrl;
                                    itemBean.uploaded = 1;
                                    recordAdapter.notifyDataSetChanged();
                                    // The full data set is notified, not just the changed row.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.errorIfDebug("========");
            }
        });
    }

    /**
     * Turns off the spinner, sets the footer state to 0 and clears `loading`, which lets touches
     * through again and allows the next load.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        recordAdapter.setFooterState(0);
        this.loading = false;
    }

    private void showProgress() {
        if (isViewAttached()) {
            getView().showProgress();
        }
    }

    /**
     * Reports true when the list has rows, so the view can choose between the list and its empty
     * state.
     */
    private void updateEmptyView() {
        if (isViewAttached()) {
            getView().updateEmptyView(records != null && records.size() > 0);
        }
    }

    /**
     * 存储从网络获取的记录数据
     */
    private int updateRecordDetails(Record r, String sessionId) {
        // Passes through the affected-row count; `saveGpsPoints` treats any value above 0 as
        // success.
        return DataManager.getInstance().updateRecordSession(context, r, sessionId);
    }
    /**
     * Must be called before any list load, since the loads use the refresh layout and adapter set
     * up here.
     */
    public void attachView(Context context, RecyclerView recyclerView, CustomSwipeRefreshLayout refreshLayout) {
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        setupRecyclerView(context);
    }
    /**
     * 下拉刷新的逻辑
     */
    @Override
    public void onLoadMore() {
        // Runs on pull-to-refresh: it reloads the list from the first local row.
        if (!isViewAttached()) {
            return;
        }
        // A refresh requested during a load or while the RecyclerView is computing layout is
        // dropped and only its spinner is stopped.
        if (loading || recyclerView.isComputingLayout()) {
            refreshLayout.setRefreshing(false);
        } else {
            // Clearing first makes `records.size()` 0, so the database read starts at offset 0;
            // `page` and `noDataFromNet` keep their values.
            loading = true;
            clearRecords();
            noMoreLocalRecords = false;
            loadRecordsFromDb(userId, records.size());
        }
    }

    /**
     * Disposes every database and network stream started so far; the workout event subscription is
     * not part of this group.
     */
    public void cancelRequests() {
        disposables.dispose();
    }

    /**
     * Called by the adapter when the user reaches the end of the list; it loads the next local or
     * server page.
     */
    @Override
    public void onScrolledToEnd() {
        if (!isViewAttached()) {
            return;
        }
        // While a load is running, the request is ignored and only the footer is reset.
        if (!loading) {
            loading = true;
            // User "00000" never pages past the rows already shown; `loading` is released
            // immediately and the footer is reset.
            if (records != null && !userId.equals("00000")) {
                if (noMoreLocalRecords) {
                    loadRecordsFromNet();
                } else {
                    loadRecordsFromDb(userId, records.size());
                }
            } else {
                loading = false;
                recordAdapter.setFooterState(0);
            }
        } else {
            // Footer state 0 is the same value `finishRefresh` sets after a load ends.
            recordAdapter.setFooterState(0);
        }
    }

    /**
     * Deletes a record on the server and then locally, or only locally when it was never uploaded
     * or no network is available.
     */
    public void deleteRecord(final RecordItemBean item) {
        // For example, an item with `uploaded` 0 is deleted only from the database, even when
        // online.
        if (1 != item.uploaded || !NetworkUtils.isNetworkAvailable(context)) {
            //这种情况删除本地数据库中的该条记录
            logger.errorIfDebug("当前的记录未上传或者网络没有打开=uploaded=" + item.uploaded);
            logger.errorIfDebug("删除本地数据库中的记录");
            deleteRecordFromDb(item);
            return;
        }
        ensureRestFactory();
        RecordUploadBuilder request = restFactory.createRequest();
        try {
            String appVersion = AndroidUtils.getAppVersionName(context);
            String channel = AppSettings.getInstance().getChannel(context);
            String netToken = UserProfileManager.getInstance().getNetToken();
            request.setActivityId(item.serviceId)
                    .setAppVersion(appVersion)
                    .setChannel(channel)
                    .setNetToken(netToken);
            // The server delete uses the item's `serviceId`; the local delete after it uses
            // `sessionId`.
            Observable<ApiResponse> response = request.deleteRecord();
            response
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            disposables.add(disposable);
                        }
                    })
                    .map(new Function<ApiResponse, Integer>() {
                        @Override
                        public Integer apply(ApiResponse apiResponse) throws Exception {
                            // A failed server response returns -1 before anything local is
                            // deleted, so the row stays on the device.
                            if (apiResponse == null || apiResponse.getCode() != 0) {
                                return -1;
                            }

                            // Here a count of 0 counts as failure, unlike the local-only path,
                            // which fails only on -1.
                            int i = DataManager.getInstance().deleteSessions(item.sessionId);
                            if (i <= 0) {
                                return -1;
                            }
                            return 0;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (isViewAttached()) {
                                // On success the item leaves the list and statistics are requested
                                // again to reflect the removed record.
                                if (integer != -1) {
                                    records.remove(item);
                                    recordAdapter.notifyDataSetChanged();
                                    ExerciseStatisticsManager.getInstance().requestStatistics();
                                }
                                getView().onRecordDeleted(integer != -1);
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String error) throws Exception {
                            logger.errorIfDebug("deleteRecord =error=" + error);
                            if (isViewAttached()) {
                                getView().onRecordDeleted(false);
                            }
                        }
                    });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (isViewAttached()) {
                getView().onRecordDeleted( false);
            }
        }
    }
    /**
     * Releases the views, cancels streams and the bus subscription, and empties the list;
     * `attachView` must run again before the list can load.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        refreshLayout = null;
        disposables.dispose();
        // The bus subscription is created only in the constructor, so a presenter reattached after
        // this no longer receives upload events.
        workoutEventSubscription.dispose();
        clearRecords();
        // Dropping the adapter means any code that runs after this and uses `recordAdapter` must
        // not be reached, which is why the streams are disposed above.
        recordAdapter = null;
    }
    /**
     * Opens the record menu for a long-pressed row; out-of-range or -1 indexes are ignored.
     */
    @Override
    public void onItemLongClick(View view, int index) {
        if (records != null && index != -1 && index < records.size()) {
            RecordItemBean item = records.get(index);
            if (isViewAttached()) {
                getView().showRecordMenu( item);
            }
        }
    }
    @Override
    public void onItemClick(View view, int index) {
        // -1 comes from a row that is being removed.
        if (records != null && index != -1 && index < records.size()) {
            RecordItemBean item = records.get(index);
            logger.errorIfDebug("onItemClick ===" + item);
            // A `gpsPointValid` of 0 means the track has not been stored locally yet, so it must
            // be downloaded before the detail can open.
            if (item.gpsPointValid == 0) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    downloadRecordDetail(item);
                } else {
                    ToastUtils.show(context, R.string.tip_network_not_connected);
                }
            } else {
                if (isViewAttached()) {
                    // A `sessionId` that is not a whole number makes `Long.valueOf` throw
                    // `NumberFormatException` here.
                    getView().openRecordDetail(Long.valueOf(item.sessionId));
                }
            }
        }
    }
}
