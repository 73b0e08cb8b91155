/*
 * Uploads a stored workout record to the server on a background IO thread. uploadRecord loads the
 * GPS and elevation samples saved under the record's session id and packs them into chunked JSON
 * strings. It sends them with the record's statistics; on a response with code 0 and non-null data
 * it writes the server id, thumbnail URL and city back to the local database and posts a
 * WorkoutEvent. uploadPendingRecords refreshes WorkoutManager, queries records by its session id
 * and the current user id, and calls uploadRecord once per record. The disposable field tracks the
 * latest single upload; uploadSubscribed tracks the batch.
 */
package workout3;

import io.reactivex.schedulers.Schedulers;

import android.content.pm.PackageManager;

import app.account.ExerciseStatisticsManager;
import app.account.UserProfileManager;
import api.ApiClient;
import callback.ErrorCallback;
import app.dao.DataManager;
import app.prefs.AppSettings;
import response.ApiResponse;
import t4.RecordRestFactory;
import recordrequest.RecordUploadBuilder;
import app.util3.AppInfoUtils;
import app.util3.JsonUtils;
import app.util3.TagLogger;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.http.record.model.RecordUploadResp;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.WorkoutEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class RecordUploader {
    /**
     * Set in doOnSubscribe and cleared to null by both the success and the error callback. Each
     * uploadRecord call overwrites it with its own subscription, so it only ever reflects the most
     * recently started upload.
     */
    private Disposable disposable;
    /**
     * True from the moment the pending-records batch is subscribed until that batch errors or
     * completes.
     */
    private boolean uploadSubscribed;
    private TagLogger log;

    public RecordUploader() {
        log = new TagLogger("RecordUpload");
    }

    /**
     * Class initialization creates the single instance once, on the first call to getInstance.
     */
    private static final class RecordUploaderHolder {
        static final RecordUploader instance = new RecordUploader();
    }

    public static RecordUploader getInstance() {
        return RecordUploaderHolder.instance;
    }

    /**
     * Starts with success false and stays that way unless the server answers with code 0 and
     * non-null data; only then are the other fields filled. toString leaves out city.
     */
    public static class UploadResult {
        public boolean success;
        public String sessionId;
        public String serviceId;
        public String thumbUrl;
        public String city;

        public UploadResult(){
            success = false;
        }

        @Override
        public String toString() {
            return "UploadResult{" +
                    "success=" + success +
                    ", sessionId='" + sessionId + '\'' +
                    ", serviceId='" + serviceId + '\'' +
                    ", thumbUrl='" + thumbUrl + '\'' +
                    '}';
        }
    }

    /***
     * 是否正在上传数据
     */
    public boolean isUploading() {
        // True while the latest upload's subscription is live; it turns false once a callback
        // nulls the field or the subscription is disposed.
        return disposable != null && !disposable.isDisposed();
    }

    public boolean isSubscribed() {
        return uploadSubscribed;
    }

    /***
     * 上传运动记录
     */
    public void uploadRecord(final Record record) {

        // Version, token and channel are read on the calling thread before the chain starts. If
        // getAppVersion throws NameNotFoundException, no upload is started and the exception is
        // only printed.
        try {
            final String packageVersion = AppInfoUtils.getAppVersion(SkiApplication.instance);
            final String token = UserProfileManager.getInstance().getNetToken();
            final String channel = AppSettings.getInstance().getChannel(SkiApplication.instance);

            // subscribeOn(io) moves the database queries, the request build and the response
            // mapping off the caller's thread. No observeOn follows, so the callbacks below are
            // not delivered on the main thread.
            Observable.just(record)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            RecordUploader.this.disposable = disposable;
                        }
                    })
                    .flatMap(new Function<Record, ObservableSource<ApiResponse<RecordUploadResp>>>() {
                        @Override
                        public ObservableSource<ApiResponse<RecordUploadResp>> apply(Record record) throws Exception {

                            // Both sample lists are keyed by the record's session id as a string;
                            // either may come back null or empty.
                            List<GpsSession> gpsSessions = DataManager.getInstance()
                                    .queryGpsSessions(SkiApplication.instance
                                            , String.valueOf(record.getSessionId()));
                            List<ElevationSession> elevationSessions = DataManager.getInstance()
                                    .queryElevationSessions(SkiApplication.instance
                                            , String.valueOf(record.getSessionId()));

                            // The first GPS sample becomes the record's latitude and longitude. If
                            // there are no GPS samples, the record keeps whatever coordinate and
                            // series fields it already held, and those are sent unchanged.
                            if (gpsSessions != null && gpsSessions.size() > 0) {
                                GpsSession session = gpsSessions.get(0);
                                record.setLatitude(String.valueOf(session.latitude));
                                record.setLongitude(String.valueOf(session.longitude));

                                List<String> gpsChunks = buildGpsChunks(gpsSessions);
                                // buildGpsChunks returns exactly two strings, coords at index 0
                                // and speeds at index 1; the size check guards that order.
                                if (gpsChunks.size() == 2) {
                                    record.setCoords(gpsChunks.get(0));
                                    record.setSpeeds(gpsChunks.get(1));
                                }
                            }

                            log.errorIfDebug("record ==" + record);

                            // Note the order differs from GPS: distances come at index 0 and
                            // elevations at index 1.
                            if (elevationSessions != null && elevationSessions.size() > 0) {
                                List<String> elevationChunks = buildElevationChunks(elevationSessions);
                                if (elevationChunks.size() == 2) {
                                    record.setDistances(elevationChunks.get(0));
                                    record.setElevations(elevationChunks.get(1));
                                }
                            }

                            // A fresh request builder is made for every upload. Every numeric
                            // field is sent as its String.valueOf text, together with the token,
                            // version and channel captured before the chain.
                            RecordRestFactory factory = new RecordRestFactory(ApiClient.getClient());
                            RecordUploadBuilder builder = factory.createRequest();
                            builder.setActivityName(record.getActivity_name())
                                    .setStartDate(String.valueOf(record.getStart_date()))
                                    .setEndDate(String.valueOf(record.getEnd_date()))
                                    .setDistance(String.valueOf(record.getDistance()))
                                    .setTimeActive(String.valueOf(record.getTime_active()))
                                    .setActiveNums(String.valueOf(record.getActive_nums()))
                                    .setMaxSpeed(String.valueOf(record.getMax_speed()))
                                    .setMaxDrop(String.valueOf(record.getMax_drop()))
                                    .setMaxSlope(String.valueOf(record.getMax_slope()))
                                    .setFeelings(record.getFeelings())
                                    .setSkateboardType(String.valueOf(record.getSkateboard_type()))
                                    .setLongitude(record.getLongitude())
                                    .setLatitude(record.getLatitude())
                                    .setCoords(record.getCoords())
                                    .setDistances(record.getDistances())
                                    .setSpeeds(record.getSpeeds())
                                    .setElevations(record.getElevations())
                                    .setToken(token)
                                    .setAppVersion(packageVersion)
                                    .setChannel(channel);
                            // The returned observable's single ApiResponse flows into the map step
                            // below.
                            return builder.uploadRecord();
                        }
                    })
                    .map(new Function<ApiResponse<RecordUploadResp>, UploadResult>() {
                        @Override
                        public UploadResult apply(ApiResponse<RecordUploadResp> response) throws Exception {

                            UploadResult result = new UploadResult();

                            // Only code 0 with non-null data counts as success. Any other response
                            // yields the default UploadResult with success false, and nothing is
                            // written locally.
                            if (response != null && response.getCode() == 0) {
                                RecordUploadResp uploadResp = response.getData();

                                if (uploadResp != null) {

                                    String serviceId = uploadResp.getActivity_id();
                                    String thumbUrl = uploadResp.getThumbURL();

                                    // The in-memory record is updated, and the same values (upload
                                    // flag 1) are persisted by updateRecordFields, keyed by
                                    // session id. The returned count i is only logged.
                                    record.setActivity_id(serviceId);
                                    record.setThumbURL(thumbUrl);
                                    record.setUpload(1);
                                    record.setCity(uploadResp.getCity());

                                    int i = DataManager.getInstance()
                                            .updateRecordFields(SkiApplication.instance
                                                    , serviceId, thumbUrl, 1
                                                    , String.valueOf(record.getSessionId())
                                                    , uploadResp.getCity());
                                    log.errorIfDebug("updateThumbOrUploadedOrServiceIdFlag i==" + i);

                                    result.success = true;
                                    result.city = uploadResp.getCity();
                                    result.serviceId = serviceId;
                                    result.thumbUrl = thumbUrl;
                                    result.sessionId = String.valueOf(record.getSessionId());
                                }
                            }

                            return result;
                        }
                    }).subscribe(new Consumer<UploadResult>() {
                @Override
                public void accept(UploadResult result) throws Exception {

                    log.errorIfDebug("action accept ==" + result);

                    // Cleared before the success check, so isUploading turns false even when the
                    // server rejected the record.
                    disposable = null;

                    // Statistics are refreshed and the event is posted only on success; a rejected
                    // upload produces nothing beyond the log line.
                    if (result.success) {
                        ExerciseStatisticsManager.getInstance().requestStatistics();

                        postResult(result);
                    }
                }
            }, new ErrorCallback() {
                @Override
                public void onError(String errorMsg) throws Exception {
                    // The error path also clears disposable, so isUploading turns false. No retry
                    // is made; the record stays as it was in the database.
                    log.errorIfDebug("action error ==" + errorMsg);
                    disposable = null;
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /***
     * 上传未上传的数据
     */
    public void uploadPendingRecords() {

        // The user id is read on the calling thread; the record query itself runs later on the IO
        // thread.
        final String userId = UserProfileManager.getInstance().getUserId();

        Observable.create(new ObservableOnSubscribe<Record>() {
            @Override
            public void subscribe(ObservableEmitter<Record> emitter) throws Exception {

                // Reloads workState and sessionId from the database first, so the query below uses
                // the stored session id rather than a stale cached one.
                WorkoutManager.getInstance().refreshData();

                long sessionId = WorkoutManager.getInstance().getSessionId();

                List<Record> list = DataManager.getInstance().queryRecordsSince(SkiApplication.instance
                        , sessionId, userId);
                // Records are emitted in list order. A null or empty list goes straight to
                // onComplete, which resets uploadSubscribed.
                if (list != null && list.size() > 0) {
                    for (Record record : list) {
                        emitter.onNext(record);
                    }
                }

                emitter.onComplete();
            }
        }).toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        log.errorIfDebug("uploadRecordToService subscription ==");
                        uploadSubscribed = true;
                    }
                })
                .subscribe(new Consumer<Record>() {
                    @Override
                    public void accept(Record record) throws Exception {
                        // Each record starts its own independent upload chain. The batch therefore
                        // completes once all records are emitted, not when their uploads finish,
                        // and uploadSubscribed can be false while uploads are still running.
                        uploadRecord(record);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.errorIfDebug("uploadRecordToService error ==" + throwable.getMessage());
                        uploadSubscribed = false;
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // onComplete
                        log.errorIfDebug("uploadRecordToService ===onComplete");
                        uploadSubscribed = false;
                    }
                });
    }

    /**
     * Splits the samples into chunks of 100 and, for each chunk, builds one text such as
     * "[d1,d2,d3]" for distances and one for elevations. Each list of chunk texts is then
     * serialized with JsonUtils.toJson2. For example, 250 samples give chunks of 100, 100 and 50,
     * so three strings per list. The caller must pass a non-empty list, because partition returns
     * null for empty input. The result holds distances at index 0 and elevations at index 1.
     */
    private List<String> buildElevationChunks(List<ElevationSession> originSessions) {

        List<List<ElevationSession>> chunks = partition(originSessions, 100);
        int partitionSize = chunks.size();

        List<String> result = new ArrayList<>(2);
        List<String> elevations = new ArrayList<>();
        List<String> distances = new ArrayList<>();
        int elementSize;
        List<ElevationSession> subList;
        ElevationSession elevationSession;

        StringBuilder elevationBuilder;
        StringBuilder distancesBuilder;

        for (int i = 0; i < partitionSize; i++) {

            subList = chunks.get(i);
            elementSize = subList.size();

            distancesBuilder = new StringBuilder();
            elevationBuilder = new StringBuilder();

            distancesBuilder.append("[");
            elevationBuilder.append("[");

            for (int j = 0; j < elementSize; j++) {
                elevationSession = subList.get(j);

                // The last element closes the bracket instead of adding a comma; for three samples
                // a, b, c the text is "[a,b,c]".
                if (j == (elementSize - 1)) {
                    distancesBuilder.append(elevationSession.distance);
                    distancesBuilder.append("]");

                    elevationBuilder.append(elevationSession.elevation);
                    elevationBuilder.append("]");
                } else {
                    elevationBuilder.append(elevationSession.elevation);
                    elevationBuilder.append(",");

                    distancesBuilder.append(elevationSession.distance);
                    distancesBuilder.append(",");
                }
            }

            elevations.add(elevationBuilder.toString());
            distances.add(distancesBuilder.toString());
        }

        result.add(JsonUtils.toJson2(distances));
        result.add(JsonUtils.toJson2(elevations));

        return result;
    }

    /**
     * Builds the same chunked layout as buildElevationChunks, but each coordinate is a quoted
     * "lat,lng" string. For example, two samples give ["1.5,2.5","1.6,2.6"] for coords and
     * [3.0,4.0] for speeds. SessionJsonParser.parseGpsSessions splits these quoted entries on the
     * comma. The result holds coords at index 0 and speeds at index 1.
     */
    private List<String> buildGpsChunks(List<GpsSession> originSessions) {

        List<List<GpsSession>> chunks = partition(originSessions, 100);
        int partitionSize = chunks.size();

        List<String> result = new ArrayList<>(2);
        List<String> speeds = new ArrayList<>();
        List<String> coords = new ArrayList<>();
        int elementSize;
        List<GpsSession> subList;
        GpsSession gpsSession;

        StringBuilder coordsBuilder;
        StringBuilder speedsBuilder;

        for (int i = 0; i < partitionSize; i++) {

            subList = chunks.get(i);
            elementSize = subList.size();

            coordsBuilder = new StringBuilder();
            speedsBuilder = new StringBuilder();

            coordsBuilder.append("[");
            speedsBuilder.append("[");

            for (int j = 0; j < elementSize; j++) {
                gpsSession = subList.get(j);

                if (j == (elementSize - 1)) {
                    speedsBuilder.append(gpsSession.speed);
                    speedsBuilder.append("]");

                    // The quotes make each lat,lng pair a single JSON string, so its inner comma
                    // does not split it into two array items.
                    coordsBuilder.append("\"");
                    coordsBuilder.append(gpsSession.latitude);
                    coordsBuilder.append(",");
                    coordsBuilder.append(gpsSession.longitude);
                    coordsBuilder.append("\"");

                    coordsBuilder.append("]");
                } else {
                    speedsBuilder.append(gpsSession.speed);
                    speedsBuilder.append(",");

                    coordsBuilder.append("\"");
                    coordsBuilder.append(gpsSession.latitude);
                    coordsBuilder.append(",");
                    coordsBuilder.append(gpsSession.longitude);
                    coordsBuilder.append("\"");
                    coordsBuilder.append(",");
                }
            }

            coords.add(coordsBuilder.toString());
            speeds.add(speedsBuilder.toString());
        }

        result.add(JsonUtils.toJson2(coords));
        result.add(JsonUtils.toJson2(speeds));

        return result;
    }

    /**
     * Splits the specified list into consecutive chunks of at most
     * {@code size} elements each; the last chunk holds the remainder.
     *
     * @param source the list to be partitioned
     * @param size the maximum size of each chunk
     * @param <T> the element of source
     * @return the list of chunks, or null if source is null or empty or size is less than 1
     */
    private static <T> List<List<T>> partition(List<T> source, int size) {

        // Null input, empty input or a size below 1 all yield null rather than an empty list.
        if (source == null || source.size() == 0 || size < 1) {
            return null;
        }

        List<List<T>> partitions = new ArrayList<>();

        int totalSize = source.size();
        // Ceiling division: 250 items with size 100 gives (250 + 99) / 100 = 3 chunks.
        int partitionSize = (totalSize + size - 1) / size;

        List<T> subList;
        for (int i = 0; i < partitionSize; i++) {

            int from = i * size;
            int to = (i + 1) * size;

            // Clamps the last chunk: for i = 2, to becomes 300 and is cut back to 250, so the last
            // chunk holds items 200 to 249.
            if (to > totalSize) {
                to = totalSize;
            }

            // subList returns views backed by source, so later changes to source show through the
            // chunks.
            subList = source.subList(from, to);
            partitions.add(subList);
        }

        return partitions;
    }

    /**
     * Wraps the result in a WorkoutEvent with code 200 and posts it on the RxBus; listeners read
     * the UploadResult from its data field.
     */
    private void postResult(UploadResult result) {
        WorkoutEvent event = new WorkoutEvent();
        event.data = result;
        event.code = 200;
        RxBus.get().postObj(event);
    }

}
