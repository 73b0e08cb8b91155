package com.zaltarix.http.user.model;

/**
 * The data of an upload's answer: where the uploaded picture is now.
 */
public class AvatarResult {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
