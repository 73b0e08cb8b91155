/*
 * Factory for emergency-contact requests: each call builds an EmergencyContactsRest service from
 * this manager's config and wraps it, with the manager, in a new request.
 */
package app.sos;

import com.zaltarix.http.sos.rest.EmergencyContactsRest;

import api.ApiConfig;
import n4.BaseApi;

import app.sos2.EmergencyContactsRequest;

public class EmergencyContactsManager extends BaseApi {

    public EmergencyContactsManager(ApiConfig config) {
        super(config);
    }

    public EmergencyContactsRequest getEmergencyContacts(){
        return new EmergencyContactsRequest(createService(EmergencyContactsRest.class),this);
    }

}
