/*
 * Bean carrying the activity_id, ThumbURL and city values of an upload response, with one getter
 * and one setter per field. It is Serializable so it can go through Java serialization, and
 * toString prints all three fields.
 */
package com.zaltarix.http.record.model;

import java.io.Serializable;

public class RecordUploadResp implements Serializable {

    private String activity_id;
    private String ThumbURL;
    private String city;

    public String getActivity_id() {
        return activity_id;
    }

    public String getCity() {
        return city;
    }

    public String getThumbURL() {
        return ThumbURL;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    /**
     * The parameter City differs from the field city only in case, so this.city is the field being
     * set.
     */
    public void setCity(String City) {
        this.city = City;
    }

    public void setThumbURL(String ThumbURL) {
        this.ThumbURL = ThumbURL;
    }

    @Override
    public String toString() {
        return "RecordUploadResp{" +
                "activity_id='" + activity_id + '\'' +
                ", ThumbURL='" + ThumbURL + '\'' +
                ", city='" + city + '\'' +
                '}';
    }
}
