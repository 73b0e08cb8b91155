/*
 * Builds and signs the HTTP requests for activity records: delete, detail, page list, feelings
 * rename and full upload. Callers chain the setters to fill string fields, then call one action
 * method. That method first rebuilds the inherited sign from device, version, lang and token plus
 * only the fields its request uses, then passes the same values to the matching RecordRest call.
 * Fields persist on the instance, so reusing one builder for several requests carries earlier
 * values forward.
 */
package recordrequest;

import android.text.TextUtils;

import com.zaltarix.data.Record;
import com.zaltarix.http.record.model.RecordListResp;
import com.zaltarix.http.record.model.RecordUploadResp;
import com.zaltarix.http.record.rest.RecordRest;

import io.reactivex.Observable;

import app.http.BaseRequest;
import app.http.ParamsBuilder;

import response.ApiResponse;

import t4.RecordRestFactory;

public class RecordUploadBuilder extends BaseRequest {

    /**
     * Every field is a plain string sent exactly as set; nothing here parses, checks or converts
     * units or formats.
     */
    private String activityName;
    private String startDate;
    private String endDate;
    private String distance;
    private String timeActive;
    private String activeNums;
    private String maxSpeed;
    private String maxDrop;
    private String maxSlope;
    private String feelings;
    private String skateboardType;
    private String longitude;
    private String latitude;
    private String coords;
    private String elevations;
    private String distances;
    private String speeds;
    private String activityId;
    private String pageIndex;

    /**
     * Every action method sends its request through this RecordRest instance.
     */
    private final RecordRest recordRest;
    private final RecordRestFactory restFactory;

    public RecordUploadBuilder(RecordRest recordRest, RecordRestFactory restFactory) {
        this.recordRest = recordRest;
        this.restFactory = restFactory;
    }

    /**
     * The sign must be built from the same values that deleteRecord then sends, so activityId has
     * to be set before the call.
     */
    private void signDeleteParams() {
        final ParamsBuilder paramBuilder = new ParamsBuilder();
        paramBuilder.put("device", this.device);
        paramBuilder.put("version", this.version);
        paramBuilder.put("lang", lang);
        paramBuilder.put("token", token);
        paramBuilder.put("activity_id", this.activityId);
        this.sign = paramBuilder.build();
    }

    /**
     * Uses the same key set as the delete signature, so the same activity id with the same session
     * values gives the same inputs to build().
     */
    private void signDetailParams() {
        final ParamsBuilder paramBuilder = new ParamsBuilder();
        paramBuilder.put("device", this.device);
        paramBuilder.put("version", this.version);
        paramBuilder.put("lang", lang);
        paramBuilder.put("token", token);
        paramBuilder.put("activity_id", this.activityId);
        this.sign = paramBuilder.build();
    }

    /**
     * The page index goes in under the lowercase key pageindex, and no activity id is included.
     */
    private void signListParams() {
        final ParamsBuilder paramBuilder = new ParamsBuilder();
        paramBuilder.put("device", this.device);
        paramBuilder.put("version", this.version);
        paramBuilder.put("lang", lang);
        paramBuilder.put("token", token);
        paramBuilder.put("pageindex", this.pageIndex);
        this.sign = paramBuilder.build();
    }

    /**
     * Feelings is never null here when set through setFeelings, which turns null or empty into an
     * empty string.
     */
    private void signRenameFeelingsParams() {
        final ParamsBuilder paramBuilder = new ParamsBuilder();
        paramBuilder.put("device", this.device);
        paramBuilder.put("version", this.version);
        paramBuilder.put("lang", lang);
        paramBuilder.put("token", token);
        paramBuilder.put("feelings", this.feelings);
        paramBuilder.put("activity_id", this.activityId);
        this.sign = paramBuilder.build();
    }

    /**
     * All twenty-one key and value pairs go into the signature, including the capitalised Coords,
     * Elevations, Distances and Speeds keys, so the key spelling is part of what build() receives.
     */
    private void signUploadParams() {
        final ParamsBuilder paramBuilder = new ParamsBuilder();
        paramBuilder.put("device", device);
        paramBuilder.put("version", version);
        paramBuilder.put("lang", lang);
        paramBuilder.put("token", token);
        paramBuilder.put("activity_name", activityName);
        paramBuilder.put("start_date", startDate);
        paramBuilder.put("end_date", endDate);
        paramBuilder.put("distance", distance);
        paramBuilder.put("time_active", timeActive);
        paramBuilder.put("active_nums", activeNums);
        paramBuilder.put("max_speed", maxSpeed);
        paramBuilder.put("max_drop", maxDrop);
        paramBuilder.put("max_slope", maxSlope);
        paramBuilder.put("feelings", feelings);
        paramBuilder.put("skateboard_type", skateboardType);
        paramBuilder.put("longitude", longitude);
        paramBuilder.put("latitude", latitude);
        paramBuilder.put("Coords", coords);
        paramBuilder.put("Elevations", elevations);
        paramBuilder.put("Distances", distances);
        paramBuilder.put("Speeds", speeds);
        // Logs the assembled parameters before signing, through the debug-only error logger.
        logger.errorIfDebug("builderUploadSign ==" + paramBuilder.describe());
        // Overwrites any sign left from an earlier request on this builder.
        this.sign = paramBuilder.build();
    }

    /**
     * Sets the Distances parameter, separate from the single distance value set by setDistance.
     */
    public RecordUploadBuilder setDistances(String distances) {
        this.distances = distances;
        return this;
    }

    public RecordUploadBuilder setElevations(String elevations) {
        this.elevations = elevations;
        return this;
    }

    public RecordUploadBuilder setSpeeds(String speeds) {
        this.speeds = speeds;
        return this;
    }

    public RecordUploadBuilder setLatitude(final String latitude) {
        this.latitude = latitude;
        return this;
    }

    public RecordUploadBuilder setLongitude(final String longitude) {
        this.longitude = longitude;
        return this;
    }

    public RecordUploadBuilder setMaxDrop(String max_drop) {
        this.maxDrop = max_drop;
        return this;
    }

    public RecordUploadBuilder setMaxSlope(String max_slope) {
        this.maxSlope = max_slope;
        return this;
    }

    public RecordUploadBuilder setMaxSpeed(String max_speed) {
        this.maxSpeed = max_speed;
        return this;
    }

    public RecordUploadBuilder setSkateboardType(String skateboard_type) {
        this.skateboardType = skateboard_type;
        return this;
    }

    /**
     * Signing must come first because the REST call reads this.sign; skipping it would send
     * whatever sign the previous request left behind.
     */
    public Observable<ApiResponse> deleteRecord() {
        signDeleteParams();
        return recordRest.delete(this.device, this.version, this.lang, this.sign,
                this.token, this.activityId);
    }

    public Observable<ApiResponse<Record>> fetchRecordDetail() {
        signDetailParams();
        return recordRest.detail(this.device, this.version, this.lang, this.sign,
                this.token, this.activityId);
    }

    /**
     * A null pageIndex is both signed and sent as is, since nothing here supplies a default page.
     */
    public Observable<ApiResponse<RecordListResp>> fetchRecordList() {
        signListParams();
        return recordRest.lists(this.device, this.version, this.lang, this.sign,
                this.token, this.pageIndex);
    }

    public Observable<ApiResponse> renameFeelings() {
        signRenameFeelingsParams();
        return recordRest.renameFeelings(this.device, this.version, this.lang, this.sign,
                this.token, this.feelings, this.activityId);
    }

    /**
     * Passes twenty-two String arguments by position, so swapping two of them still compiles; the
     * order must match RecordRest.upload parameter for parameter.
     */
    public Observable<ApiResponse<RecordUploadResp>> uploadRecord() {
        signUploadParams();
        return recordRest.upload(this.device, this.version, this.lang, this.sign, this.token,
                this.activityName, this.startDate, this.endDate, this.distance, this.timeActive,
                this.activeNums, this.maxSpeed, this.maxDrop, this.maxSlope, this.feelings,
                this.skateboardType, this.longitude, this.latitude, this.coords, this.elevations,
                this.distances, this.speeds);
    }


    public RecordUploadBuilder setActivityId(String activityId) {
        this.activityId = activityId;
        return this;
    }

    public RecordUploadBuilder setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public RecordUploadBuilder setActiveNums(String activeNums) {
        this.activeNums = activeNums;
        return this;
    }

    public RecordUploadBuilder setDistance(String distance) {
        this.distance = distance;
        return this;
    }

    public RecordUploadBuilder setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }


    public RecordUploadBuilder setFeelings(String feelings) {
        // Normalises input: setFeelings(null) or setFeelings("") stores "", while "great run" is
        // stored unchanged.
        feelings = TextUtils.isEmpty(feelings) ? "" : feelings;
        this.feelings = feelings;
        return this;
    }


    public RecordUploadBuilder setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public RecordUploadBuilder setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public RecordUploadBuilder setTimeActive(String timeActive) {
        this.timeActive = timeActive;
        return this;
    }

    public RecordUploadBuilder setCoords(String coords) {
        this.coords = coords;
        return this;
    }


}
