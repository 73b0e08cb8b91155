package com.facebook;

import org.json.JSONObject;

/** Stand-in for Facebook's AccessToken (see FacebookSdk): here it carries the signed-in user's profile. */
public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
