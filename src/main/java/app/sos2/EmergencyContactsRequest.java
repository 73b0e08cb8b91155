/*
 * Builds signed emergency-contact API calls. Callers set fields through the chained setters, then
 * call one request method. Each request method fills a ParamsBuilder with the shared device,
 * version, lang and token values plus its own fields, stores the resulting signature in sign, and
 * passes the same values with sign to the matching EmergencyContactsRest method. Fields must be
 * set before the request method runs, because the signature is computed at that moment.
 * requestFall returns a Retrofit Call, and the other request methods return Observables.
 */
package app.sos2;

import com.zaltarix.data.ContactData;
import com.zaltarix.http.sos.model.EmergencyResp;
import com.zaltarix.http.sos.rest.EmergencyContactsRest;

import app.sos.EmergencyContactsManager;

import io.reactivex.Observable;

import java.util.List;

import app.http.BaseRequest;
import app.http.ParamsBuilder;

import response.ApiResponse;

import retrofit2.Call;

public class EmergencyContactsRequest extends BaseRequest {
    private final EmergencyContactsRest contactsRest;
    private EmergencyContactsManager store;
    private String mobile;
    private String zone;
    private String remarks;
    private String ecId;
    private String email;
    private String longitude;
    private String latitude;

    public EmergencyContactsRequest(EmergencyContactsRest contactsRest, EmergencyContactsManager store) {
        this.contactsRest = contactsRest;
        this.store = store;
    }

    /**
     * Signs mobile, zone, remarks and email for saveContacts, without ec_id, unlike
     * buildUpdateParams.
     */
    private void buildProfileParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        builder.put("token", token);
        builder.put("mobile", mobile);
        builder.put("zone", zone);
        builder.put("remarks", remarks);
        builder.put("email", email);
        // Each build method overwrites sign, so the stored signature always belongs to the most
        // recently built request on this instance.
        sign = builder.sign();
    }

    private void buildDeleteParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        builder.put("token", token);
        builder.put("ec_id", ecId);
        sign = builder.sign();
    }

    private void buildFallParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        builder.put("token", token);
        builder.put("longitude", longitude);
        builder.put("latitude", latitude);
        sign = builder.sign();
    }

    /**
     * Matches buildProfileParams plus ec_id, and its values mirror the arguments updateContacts
     * sends alongside sign.
     */
    private void buildUpdateParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        builder.put("token", token);
        builder.put("mobile", mobile);
        builder.put("zone", zone);
        builder.put("remarks", remarks);
        builder.put("ec_id", ecId);
        builder.put("email", email);
        sign = builder.sign();
    }

    public Observable<ApiResponse<EmergencyResp>> saveContacts() {
        buildProfileParams();
        return contactsRest.saveContacts(device, version, lang, sign, mobile, zone, remarks, email, token);
    }

    /**
     * Signs only the four shared values, which are all that getContacts sends.
     */
    protected void buildBaseParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        builder.put("token", token);
        sign = builder.sign();
    }

    public Observable<ApiResponse> deleteContacts() {
        buildDeleteParams();
        return contactsRest.deleteContacts(device, version, lang, sign, ecId, token);
    }

    public Observable<ApiResponse<List<ContactData>>> getContacts() {
        buildBaseParams();
        return contactsRest.contacts(device, version, lang, sign, token);
    }

    /**
     * Unlike the other methods, this one returns a Retrofit Call, so nothing is sent until the
     * caller executes or enqueues it.
     */
    public Call<ApiResponse> requestFall() {
        buildFallParams();
        return contactsRest.fall(device, version, lang, sign, longitude, latitude, token);
    }

    public Observable<ApiResponse> updateContacts() {
        buildUpdateParams();
        return contactsRest.updateContacts(device, version, lang, sign, mobile, zone, remarks, ecId, email, token);
    }

    /**
     * Setters return this for chaining, and the values persist on the instance, so a field set for
     * one request is still present when another request is built later.
     */
    public EmergencyContactsRequest setEcId(String ecId) {
        this.ecId = ecId;
        return this;
    }

    public EmergencyContactsRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public EmergencyContactsRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public EmergencyContactsRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public EmergencyContactsRequest setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public EmergencyContactsRequest setRemarks(String remarks) {
        this.remarks = remarks;
        return this;
    }

    public EmergencyContactsRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }
}
