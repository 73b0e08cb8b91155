package com.zaltarix.http.other.model;

/**
 * The data of an upload's answer: where the uploaded picture is now.
 */
public class PictureResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
