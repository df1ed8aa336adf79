/*
 * Cached article body, stored in NewsDatabase's ARTICLE table under its key.
 */
package com.renlaza.news.model;

public class Article {

    private String key;
    private String body;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
