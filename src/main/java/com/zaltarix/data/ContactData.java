/*
 * Holds an emergency contact, with name, mobile, zone code, contact id, user id and email. Two
 * contacts are equal when mobile and user id match, whatever the other fields hold.
 */
package com.zaltarix.data;

import java.io.Serializable;

/**
 * 紧急联系人
 */

public class ContactData implements Serializable {
    private String name;//名字
    private String mobile;//手机
    private String zone;//区域码
    private String ec_id;//紧急联系人
    private String userId;
    private String email;


    /**
     * Arguments map in order to name, mobile, zone, ec_id, userId and email.
     */
    public ContactData(String contactName, String mobile, String zone, String emergency_contact_id, String user_id, String email) {
        this.name = contactName;
        this.mobile = mobile;
        this.zone = zone;
        ec_id = emergency_contact_id;
        this.userId = user_id;
        this.email = email;
    }

    public ContactData() {

    }

    /**
     * Only mobile and userId are compared; two entries with the same phone and user but different
     * names or emails count as duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactData that = (ContactData) o;

        // Null-safe: two null mobiles match, a null against a value does not.
        if (mobile != null ? !mobile.equals(that.mobile) : that.mobile != null) return false;
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    public String getEc_id() {
        return ec_id;
    }

    public String getEmail() {
        // A null email comes back as "", so callers need no null check; other getters return the
        // raw field.
        return email == null ? "" : email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getZone() {
        return zone;
    }

    /**
     * Uses the same two fields as equals, with a null field counted as 0.
     */
    @Override
    public int hashCode() {
        int result = mobile != null ? mobile.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    public void setEc_id(String ec_id) {
        this.ec_id = ec_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * The email field is not included in this text.
     */
    @Override
    public String toString() {
        return "ContactData{" +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", zone='" + zone + '\'' +
                ", ec_id='" + ec_id + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
