/*
 * Gson target that unwraps the JSON "list" array into a list of News objects.
 */
package com.renlaza.news.model.response;

import com.google.gson.annotations.SerializedName;
import com.renlaza.news.model.News;

import java.util.List;

public class NewsListResponse
{
    @SerializedName("list")
    private List<News> list;

    public List<News> getList() { return list; }
}
