/*
 * Holds the ec_id that saveContacts in EmergencyContactsRest returns, which updateContacts and
 * deleteContacts later take to target that contact.
 */
package com.zaltarix.http.sos.model;

import java.io.Serializable;

public class EmergencyResp implements Serializable {
    private String ec_id;

    public String getEc_id() {
        return ec_id;
    }

    public void setEc_id(String ec_id) {
        this.ec_id = ec_id;
    }

    @Override
    public String toString() {
        return "EmergencyResp{" +
                "ec_id='" + ec_id + '\'' +
                '}';
    }
}
