/*
 * Holds only the url field; JSON without that key leaves url null.
 */
package com.renlaza.news.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a player's data-playable JSON.
 */
public class Placeholder {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
